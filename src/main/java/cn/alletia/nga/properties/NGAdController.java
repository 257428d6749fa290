package cn.alletia.nga.properties;

/**
 * What the app gets to control one ad.
 */
public interface NGAdController
{
}
