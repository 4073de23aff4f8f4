package com.syrotro.io.model;

/**
 * The cloud's answer to a new folder (RemoteDataSourceImpl.createFolder).
 */
public class CreateFolderResult {
}
