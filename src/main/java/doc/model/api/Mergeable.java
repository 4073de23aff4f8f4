/*
 * Lets one Mergeable unite with another through uniteEdit, which returns a boolean.
 */
package doc.model.api;

public abstract interface Mergeable
{
  public abstract boolean uniteEdit(Mergeable paramMergeable);
}
