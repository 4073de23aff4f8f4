package emo.commonkit.image;

/** A picture module: set up from a config, it hands out the picture service. */
public interface IPictureModule {

    void init(IConfig config);

    PictureService getPictureService();
}
