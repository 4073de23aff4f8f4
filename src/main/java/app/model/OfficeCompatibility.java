/*
 * Exposes a single int for attributes not compatible with the office format its one method names.
 */
package app.model;

public interface OfficeCompatibility {

    int getUnCompatibleAttributeWithMSOffice();
}
