/*
 * Empty class whose only role is carrying the @BindingBuildInfo annotation.
 */
package com.syrotro.vivo.office;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
