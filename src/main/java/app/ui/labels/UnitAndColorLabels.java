/*
 * Holds localized names of measurement units, a few color-object entries and one account string.
 * Each is fetched once through MainApp.getResourceString when the interface is initialized.
 */
package app.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface UnitAndColorLabels {

	String inchUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_IN);
	String cmUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CM);
	String mmUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_MM);
	String ptUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PT);
	String picaUnit             = MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PICH);
	String charUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CHAR);
	String pixelUnit			= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PIXEL);
	String lineUnit				= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_LINE);

	/**
	 * The combined character-and-line unit is its own resource entry. It is not built from
	 * charUnit and lineUnit.
	 */
	String charLineUnit			= MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CHARLINE);

	/**
	 * Only the color-object numbers listed here have fields; the number suffixes match the
	 * resource ids as they stand.
	 */
	String colorObject0			= MainApp.getResourceString(R.string.a0000_COLOROBJ0);
	String colorObject5			= MainApp.getResourceString(R.string.a0000_COLOROBJ5);
	String colorObject6			= MainApp.getResourceString(R.string.a0000_COLOROBJ6);
	String colorObject8			= MainApp.getResourceString(R.string.a0000_COLOROBJ8);
	String colorObject9			= MainApp.getResourceString(R.string.a0000_COLOROBJ9);
	String colorObject11		= MainApp.getResourceString(R.string.a0000_COLOROBJ11);

	String accountString		= MainApp.getResourceString(R.string.a0000_ACCOUNTSTRING);

}
