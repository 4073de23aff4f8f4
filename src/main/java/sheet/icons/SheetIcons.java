/*
 * Gives each sheet icon a named int constant equal to its Android drawable resource id from
 * R.drawable. ColorScales reads these constants to build its icon rows. A constant's value is
 * therefore a resource id that must be resolved through the app's resources, not a color or a
 * pixel size. The Android build assigns R ids, so the numbers can change from one build to the
 * next and should not be stored across builds.
 */
package sheet.icons;

import com.syrotro.office.base.R;

/**
 * Each field name carries the same number as its drawable name; for example, icon4519 reads
 * R.drawable.ic_4519.
 */
public interface SheetIcons {
	/**
	 * Stands apart from the consecutive run of ids that starts below.
	 */
	public final static int icon3025 =  R.drawable.ic_3025;
	/**
	 * Ids 4519 through 4570 form an unbroken run. ColorScales groups them into rows of three to
	 * five, and several ids appear in more than one row.
	 */
	public final static int icon4519 = R.drawable.ic_4519;
	public final static int icon4520 = R.drawable.ic_4520;
	public final static int icon4521 = R.drawable.ic_4521;
	public final static int icon4522 = R.drawable.ic_4522;
	public final static int icon4523 = R.drawable.ic_4523;
	public final static int icon4524 = R.drawable.ic_4524;
	public final static int icon4525 = R.drawable.ic_4525;
	public final static int icon4526 = R.drawable.ic_4526;
	public final static int icon4527 = R.drawable.ic_4527;
	public final static int icon4528 = R.drawable.ic_4528;
	public final static int icon4529 = R.drawable.ic_4529;
	public final static int icon4530 = R.drawable.ic_4530;
	public final static int icon4531 = R.drawable.ic_4531;
	public final static int icon4532 = R.drawable.ic_4532;
	public final static int icon4533 = R.drawable.ic_4533;
	public final static int icon4534 = R.drawable.ic_4534;
	public final static int icon4535 = R.drawable.ic_4535;
	public final static int icon4536 = R.drawable.ic_4536;
	public final static int icon4537 = R.drawable.ic_4537;
	public final static int icon4538 = R.drawable.ic_4538;
	public final static int icon4539 = R.drawable.ic_4539;
	public final static int icon4540 = R.drawable.ic_4540;
	public final static int icon4541 = R.drawable.ic_4541;
	public final static int icon4542 = R.drawable.ic_4542;
	public final static int icon4543 = R.drawable.ic_4543;
	public final static int icon4544 = R.drawable.ic_4544;
	public final static int icon4545 = R.drawable.ic_4545;
	public final static int icon4546 = R.drawable.ic_4546;
	public final static int icon4547 = R.drawable.ic_4547;
	public final static int icon4548 = R.drawable.ic_4548;
	public final static int icon4549 = R.drawable.ic_4549;
	public final static int icon4550 = R.drawable.ic_4550;
	public final static int icon4551 = R.drawable.ic_4551;
	public final static int icon4552 = R.drawable.ic_4552;
	public final static int icon4553 = R.drawable.ic_4553;
	public final static int icon4554 = R.drawable.ic_4554;
	public final static int icon4555 = R.drawable.ic_4555;
	public final static int icon4556 = R.drawable.ic_4556;
	public final static int icon4557 = R.drawable.ic_4557;
	public final static int icon4558 = R.drawable.ic_4558;
	public final static int icon4559 = R.drawable.ic_4559;
	public final static int icon4560 = R.drawable.ic_4560;
	public final static int icon4561 = R.drawable.ic_4561;
	public final static int icon4562 = R.drawable.ic_4562;
	public final static int icon4563 = R.drawable.ic_4563;
	public final static int icon4564 = R.drawable.ic_4564;
	public final static int icon4565 = R.drawable.ic_4565;
	public final static int icon4566 = R.drawable.ic_4566;
	public final static int icon4567 = R.drawable.ic_4567;
	public final static int icon4568 = R.drawable.ic_4568;
	public final static int icon4569 = R.drawable.ic_4569;
	/**
	 * Last id of the run; colorGrid row 19 lists it first and counts down to icon4566.
	 */
	public final static int icon4570 = R.drawable.ic_4570;
}
