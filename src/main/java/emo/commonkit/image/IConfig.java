package emo.commonkit.image;

/** Named settings of the picture module (class names of the module and its service). */
public interface IConfig {

    String getProperty(String name);

    void setProperty(String name, String value);
}
