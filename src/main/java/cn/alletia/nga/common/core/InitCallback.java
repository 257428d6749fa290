/*
 * Gets one of two outcomes of an init attempt: onSuccess or onFailure.
 */
package cn.alletia.nga.common.core;

public interface InitCallback {
    void onSuccess();

    void onFailure();
}
