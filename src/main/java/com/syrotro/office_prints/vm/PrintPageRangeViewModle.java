package com.syrotro.office_prints.vm;

import androidx.lifecycle.ViewModel;

/**
 * State holder of the sheet page-range screen.
 */
public class PrintPageRangeViewModle extends ViewModel {
}
