/*
 * Controls given for an insert ad: show it, cancel it, close it.
 */
package cn.alletia.nga.properties;

public interface NGAInsertController extends NGAdController
{
    void showAd();

    void cancelAd();

    void closeAd();
}
