package app.model;

/**
 * Supplies two string paths, through getPicturePath and getIDPath.
 */
public interface ResourcePaths {

    String getPicturePath();

    String getIDPath();
}
