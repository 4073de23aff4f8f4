/*
 * Offers one accessor returning a two-dimensional array of DocumentMetadata.
 */
package app.table.model;

import doc.model.api.DocumentMetadata;

public interface WpClipHolder
{
  public abstract DocumentMetadata[][] getWpClipInfos();
}
