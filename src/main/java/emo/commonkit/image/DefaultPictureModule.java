package emo.commonkit.image;

/**
 * The picture module PictureUtil loads by name: it creates the service named by the config's
 * "picture-service-class" (DefaultPictureService when none is named) and installs the config.
 */
public class DefaultPictureModule implements IPictureModule {

    private PictureService service;

    @Override
    public void init(IConfig config) {
        String className = config != null ? config.getProperty("picture-service-class") : null;
        PictureService created = null;
        if (className != null) {
            try {
                created = (PictureService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                created = null;
            }
        }
        service = created != null ? created : new DefaultPictureService();
        if (config != null) {
            service.installConfig(config);
        }
    }

    @Override
    public PictureService getPictureService() {
        if (service == null) {
            init(null);
        }
        return service;
    }
}
