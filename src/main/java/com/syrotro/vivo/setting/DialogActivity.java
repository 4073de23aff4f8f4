/*
 * Empty interface with no methods, so implementing it adds only a type.
 */
package com.syrotro.vivo.setting;

public interface DialogActivity {
}
