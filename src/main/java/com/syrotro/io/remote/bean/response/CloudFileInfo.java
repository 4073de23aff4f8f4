package com.syrotro.io.remote.bean.response;

/**
 * The cloud's description of a file (RemoteDataSourceImpl.getFileInfo).
 */
public class CloudFileInfo {
}
