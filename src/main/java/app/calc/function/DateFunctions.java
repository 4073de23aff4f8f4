/*
 * Evaluates the date and time worksheet functions over serial day numbers: evaluate receives a
 * function id and its argument tokens, records the workbook's 1904 flag and dispatches to one
 * handler per function. Handlers convert tokens through the resolver held in helper, check values
 * against the serial range of the active date system, and report by pushing a number or an error
 * code onto context; when a conversion yields NaN they return without pushing anything themselves.
 * Calendar arithmetic goes through CriteriaMatcher.toDateParts, which yields year, month and day
 * at indexes 0 to 2, and through the shared daysInMonth table, whose February entry several
 * handlers overwrite for the year at hand before summing month lengths. Two static methods expose
 * the current time as a serial or as date and time parts.
 */
package app.calc.function;

import emo.commonkit.number.TextUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.filter.FormulaUtil;
import app.formula.parser.ArrayStateResolver;
import app.formula.parser.FormulaParser2;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DateFunctions {
    /**
     * Receives every result and error through pushNumber and pushError, and supplies the sheet
     * that collectNumbers walks.
     */
    private FormulaEvaluator2 context;
    /**
     * The token resolver taken from context; it converts tokens to numbers and text, holds the
     * 1904 flag, the reusable number cache and the range iterator.
     */
    private FormulaEvaluator helper;
    /**
     * Copied from helper.date1904 at the start of every evaluate call, so each handler sees the
     * flag of the current evaluation.
     */
    private boolean use1904;
    /**
     * Shared month-length table indexed 0 for January; entry 1 is rewritten in place for leap
     * years, so any code reading February must set it first for the year it handles.
     */
    private int[] daysInMonth;
    /**
     * Reused by nowSerialLocal for the daylight-time check instead of allocating a Date on each
     * call.
     */
    private Date currentDate;
    private TimeZone timeZone;

    /**
     * Binds to the evaluator that owns the result stack; the time zone is captured once here, so
     * nowSerialLocal keeps using it even if the JVM default changes later.
     */
    DateFunctions(FormulaEvaluator2 context) {
        currentDate = new Date();
        timeZone = TimeZone.getDefault();
        // February starts at 28 and is overwritten per year by the handlers that need it.
        daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        this.context = context;
        helper = context.tokenResolver;
    }

    /**
     * Converts the fractional part of a serial to seconds of the day, rounding half up: 0.51 gives
     * 44064.0 seconds, and a fraction of 0.0000057870 gives 0.5 and rounds to 1.
     */
    private int toRoundedSeconds(double serial) {
        // Casting to int drops the whole days, so only the time of day is scaled by 86400 seconds.
        double timePart = (serial - (int) serial) * 86400.0;
        int seconds = (int) timePart;
        if (timePart >= seconds + 0.5) {
            ++seconds;
        }
        return seconds;
    }

    /**
     * Builds a time-of-day fraction from hour, minute and second, wrapping totals past one day: 1,
     * 30, 0 gives 5400 / 86400 = 0.0625, and hour 25 gives 90000 % 86400 = 3600, so 0.041666.
     */
    private void time(ArrayList<CToken> args) {
        double hour = toDouble(args.get(0));
        if (Double.isNaN(hour)) {
            return;
        }
        double minute = toDouble(args.get(1));
        if (Double.isNaN(minute)) {
            return;
        }
        double second = toDouble(args.get(2));
        if (Double.isNaN(second)) {
            return;
        }
        // Values this large are rejected before rounding so roundToLong never works on them.
        if (hour >= 32768.0 || minute >= 32768.0 || second >= 32768.0) {
            setError((short) 12);
            return;
        }
        // roundToLong truncates toward zero except within a small tolerance, so 2.9999999 becomes
        // 3 while 2.5 stays 2.
        hour = roundToLong(hour);
        minute = roundToLong(minute);
        second = roundToLong(second);
        // Hours down to -555 pass here; whether the input is accepted then depends on the combined
        // total below.
        if (hour < -555.0 || hour > 32767.0 || minute > 32767.0 || second > 32767.0) {
            setError((short) 12);
            return;
        }
        // Negative components can be offset by others: hour -1 with minute 120 totals 3600 seconds
        // and is accepted, while hour -1 alone totals -3600 and is rejected.
        double secondsInDay = hour * 3600.0 + minute * 60.0 + second;
        if (secondsInDay < 0.0) {
            setError((short) 12);
        } else {
            setResult(secondsInDay % 86400.0 / 86400.0);
        }
    }

    /**
     * Parses a text argument as a number with the active sheet's settings; id 394 keeps only the
     * fractional part and id 382 only the whole part, so "12.75" yields 0.75 or 12.
     */
    private void value(DoorsWorkbook book, ArrayList<CToken> args, short funcId) {
        CToken token = args.get(0);
        short type = token.getType();
        // An error token is passed through as the function's own result rather than being
        // converted.
        if (FormulaUtil.isErrorToken(type)) {
            setError(type);
            return;
        }
        Object value = helper.evaluateValue(token);
        if (value instanceof String) {
            // The text is trimmed before parsing so surrounding spaces do not make it unreadable.
            double result = FormulaParser2.parseNumber(((String) value).trim(), helper.getSheetFor(book));
            if (Double.isNaN(result)) {
                setError((short) 7);
            } else {
                // The cast to long truncates toward zero, so the fraction for id 394 keeps the
                // sign of the parsed value.
                setResult(funcId == 394 ? result - (long) result : (long) result);
            }
        } else {
            setError((short) 7);
        }

    }

    /**
     * Returns the weekday of a serial in one of three numberings chosen by an optional second
     * argument, defaulting to type 1.
     */
    private void weekday(ArrayList<CToken> args) {
        int type = 1;
        int argCount = args.size();
        CToken dateToken = args.get(0);
        CToken typeToken = argCount == 2 ? args.get(1) : null;
        double dateSerial = toDouble(dateToken);
        if (Double.isNaN(dateSerial)) {
            return;
        }
        // Only the whole-day part matters; the time of day is truncated away.
        int serial = (int) dateSerial;
        if (argCount == 2) {
            double typeValue = toDouble(typeToken);
            if (Double.isNaN(typeValue)) {
                return;
            }
            type = (int) typeValue;
        }
        // Checks run after truncation, so the type argument 2.9 counts as 2.
        if (serial < 0 || serial > (use1904 ? 2957003 : 2958465) || type < 1 || type > 3) {
            setError((short) 12);
            return;
        }
        // The 1904 system shifts the serial by 6 so both systems share the same remainder for a
        // given weekday. Example: serial 8 gives 1 and serial 7 gives 0.
        int dayOfWeek = (use1904 ? serial + 6 : serial) % 7;

        switch (type) {
            case 1:
                // Type 1 yields 1 to 7 with remainder 0 reported as 7; serial 7 gives 7 and serial
                // 8 gives 1.
                setResult(dayOfWeek == 0 ? 7.0 : dayOfWeek);
                break;
            case 2:
                // Type 2 rotates by one day so that remainder 1 becomes 7; serial 8 gives (1 + 6)
                // % 7 = 0, reported as 7, and serial 9 gives 1.
                int adjusted = (dayOfWeek + 6) % 7;
                setResult(adjusted == 0 ? 7.0 : adjusted);
                break;
            case 3:
                // Type 3 yields 0 to 6 with no remapping; serial 8 gives (1 + 5) % 7 = 6.
                setResult((dayOfWeek + 5) % 7);
        }

    }

    /**
     * Returns which week of its month a date falls in, counting weeks that start on the day chosen
     * by an optional second argument of 1 or 2.
     */
    private void weekOfMonth(ArrayList<CToken> args) {
        int argCount = args.size();
        if (argCount > 2) {
            setError((short) 7);
            return;
        }
        if (argCount == 0) {
            setError((short) 9);
            return;
        }
        int dateSerial = 0;
        int weekStart = 1;
        for (int i = 0; i < argCount; i++) {
            double value;
            CToken token = args.get(i);
            // A token of type 118 is read as the value 1.0 rather than converted.
            if (token.getType() == 118) {
                value = 1.0;
            } else {
                value = toDouble(token);
            }
            if (Double.isNaN(value)) {
                return;
            }
            switch (i) {
                // Index 1 is the week-start choice; every other index, in practice only 0, is the
                // date.
                case 1:
                    weekStart = (int) value;
                    if (weekStart != 1 && weekStart != 2) {
                        setError((short) 12);
                        return;
                    }
                    break;
                default:
                    if (value < 0.0 || value > (use1904 ? 2957003 : 2958465)) {
                        setError((short) 12);
                        return;
                    }
                    dateSerial = (int) value;
                    break;
            }
        }
        // In the 1904 system the serial is shifted by 1462 before toDateParts, the same adjustment
        // datePart and days360 apply.
        if (use1904) {
            dateSerial += 1462;
        }
        int[] dateParts = CriteriaMatcher.toDateParts(dateSerial);
        // February must match the date's year before the month lengths below are summed.
        daysInMonth[1] = ArrayStateResolver.isLeapYear(dateParts[0]) ? 29 : 28;
        int monthsToSubtract = dateParts[1] - 1;
        // Subtracting the lengths of the earlier months and then day minus 1 leaves the serial of
        // the first day of the date's month.
        int remaining = dateSerial;
        for (int m = 0; m < monthsToSubtract; ++m) {
            remaining -= daysInMonth[m];
        }
        int remainingDays = remaining - (dateParts[2] - 1);
        // Despite its name, daysToSubtract is the week index of the month's first day, so the
        // result is the difference of two week indexes plus 1.
        int daysToSubtract = weekStart == 1 ? (remainingDays - 1) / 7 : (remainingDays - 2) / 7;
        if (weekStart == 1) {
            // Example with week start 1: a date with serial 10 on the 10th of January gives
            // first-of-month serial 1, so (10 - 1) / 7 - (1 - 1) / 7 + 1 = 2.
            remaining = (dateSerial - 1) / 7 - daysToSubtract + 1;
        } else {
            remaining = (dateSerial - 2) / 7 - daysToSubtract + 1;
        }
        setResult(remaining);
    }

    /**
     * Moves a start date forward or backward by a count of working days, skipping days isWorkday
     * rejects and distinct holidays from an optional third argument.
     */
    private void workday(ArrayList<CToken> args) {
        int argCount = args.size();
        if (argCount > 3) {
            setError((short) 7);
            return;
        }
        int workdays = 0;
        int startDate2 = 0;
        // With no holiday argument the list defaults to one zero entry rather than being empty.
        int[] holidays = new int[1];
        // Only the first two arguments are converted here; the holiday argument is handled
        // separately below.
        int minArgs = Math.min(argCount, 2);

        int i;
        for (i = 0; i < minArgs; ++i) {
            double value = toDouble(args.get(i));
            if (Double.isNaN(value)) {
                return;
            }
            // Only the start date is range-checked; the day count may be any value, including
            // negative.
            if (i == 0 && (value < 0.0 || value > (use1904 ? 2957003 : 2958465))) {
                setError((short) 12);
                return;
            }
            int intValue = (int) value;
            if (i == 0) {
                startDate2 = intValue;
            } else {
                workdays = intValue;
            }
        }
        if (argCount < 2) {
            setError((short) 9);
        } else {
            if (argCount == 3) {
                CToken holidayToken = args.get(2);
                // The resolver's shared number cache is cleared and refilled, so its contents are
                // only valid until the next handler uses it.
                IntList nc = this.helper.getNumberCache();
                nc.clear();
                if (!this.collectNumbers(holidayToken, nc, this.use1904)) {
                    return;
                }

                holidays = nc.toArray();
            }

            int targetDate;
            int direction;

            // A zero count returns the start date unchanged, without looking at holidays or
            // whether the start is a workday.
            if (workdays == 0) {
                setResult(startDate2);
            } else {
                // Whole groups of five working days are jumped as seven calendar days: a count of
                // 12 jumps 14 days and leaves 2 to step one by one, and -12 jumps back 14 days.
                targetDate = startDate2 + workdays / 5 * 7;
                int netWorkDays = Math.abs(workdays % 5);
                // moves back towards the start date; stepping forward uses the opposite sign
                direction = workdays < 0 ? 1 : -1;
                int count;
                // When the count is an exact multiple of five the jump can land on a non-workday,
                // so the target steps back toward the start until it reaches one. Example: a count
                // of 5 from a day isWorkday rejects lands on another such day and steps back.
                if (netWorkDays == 0) {
                    int dateToCheck = targetDate;

                    while (!this.isWorkday(dateToCheck, this.use1904)) {
                        dateToCheck += direction;
                    }

                    count = netWorkDays;
                    targetDate = dateToCheck;
                } else {
                    count = netWorkDays;
                }

                // Each remaining working day is found by stepping one day at a time away from the
                // start and skipping days isWorkday rejects.
                while (count > 0) {
                    do {
                        targetDate -= direction;
                    } while (!this.isWorkday(targetDate, this.use1904));
                    --count;
                }

                if (targetDate >= 0 && targetDate <= (this.use1904 ? 2957003 : 2958465)) {
                    count = holidays.length;
                    if (count > 0) {
                        boolean[] dateInHolidayList = new boolean[count];
                        for (i = 0; i < count; ++i) {
                            // A holiday extends the result by one more working day only when it
                            // lies between the start and the current target, falls on a workday,
                            // was not already counted and is not the start itself; the bound uses
                            // the target as it grows, so later holidays are compared with the
                            // extended range.
                            if (holidays[i] >= (workdays < 0 ? targetDate : startDate2) && holidays[i] <= (workdays < 0 ? startDate2 : targetDate) && this.isWorkday(holidays[i], this.use1904) && !dateInHolidayList[i] && holidays[i] != startDate2) {
                                do {
                                    targetDate -= direction;
                                } while (!this.isWorkday(targetDate, this.use1904));

                                // Each extension is range-checked at once, since it can push the
                                // target past the ends of the serial range.
                                if (targetDate < 0 || targetDate > (this.use1904 ? 2957003 : 2958465)) {
                                    setError((short) 12);
                                    return;
                                }

                                // Marks later copies of the same holiday so a date listed twice
                                // extends the result only once.
                                for (int j = i + 1; j < count; ++j) {
                                    if (holidays[i] == holidays[j]) {
                                        dateInHolidayList[j] = true;
                                    }
                                }
                            }
                        }
                    }

                    setResult(targetDate);
                } else {
                    setError((short) 12);
                }
            }
        }
    }

    /**
     * Counts the working days from startDate to endDate, both inclusive, and returns the count
     * negated when startDate is after endDate.
     */
    private int countWorkdays(int startDate, int endDate, boolean use1904) {
        boolean startBeforeEnd = startDate <= endDate;
        // The count is inclusive, so equal dates give 1 day, which is 1 or 0 depending on
        // isWorkday.
        int totalDays = Math.abs(endDate - startDate) + 1;
        int startDayOfWeek = Math.min(startDate, endDate);
        // Every full block of seven days holds exactly five days that isWorkday accepts, so only
        // the leftover days are tested one by one. Example: 10 days give 5 plus up to 3 more.
        int workdayCount = totalDays / 7 * 5;
        int remainingDays = totalDays % 7;
        int daysFromWeekStart = 0;
        for (int i = 0; i < remainingDays; ++i) {
            // Leftover days are tested starting from the earlier date, whichever argument it came
            // from.
            if (!this.isWorkday((startDayOfWeek + i) % 7, use1904)) {
                ++daysFromWeekStart;
            }
        }
        workdayCount += remainingDays - daysFromWeekStart;
        return startBeforeEnd ? workdayCount : -workdayCount;
    }

    /**
     * Returns the fraction of a year between two dates under a day-count basis of 0 to 4 given as
     * an optional third argument, delegating the day count and the year length to CriteriaMatcher.
     */
    private void yearFrac(ArrayList<CToken> args) {
        int argCount = args.size();
        if (argCount == 0) {
            setError((short) 9);
            return;
        }
        if (argCount > 3) {
            setError((short) 7);
            return;
        }
        // Despite their names, basis holds the start date, endDateSerial the end date,
        // bufAltPrevInc the day-count basis, and startDateSerial is first the loop index and later
        // a swap temporary.
        int basis = 0;
        int endDateSerial = 0;
        int bufAltPrevInc = 0;
        int startDateSerial;
        for (startDateSerial = 0; startDateSerial < argCount; ++startDateSerial) {
            CToken token = args.get(startDateSerial);
            short tokenType = token.getType();
            if (FormulaUtil.isErrorToken(tokenType)) {
                setError(tokenType);
                return;
            }
            double value = toDouble(token);
            // Text dates among the first two arguments are parsed with parseDateText instead of
            // the numeric conversion.
            if (startDateSerial < 2 && tokenType == 109) {
                value = FormulaParser2.parseDateText(toText(token));
            }

            if (Double.isNaN(value)) {
                setError((short) 7);
                return;
            }

            // The same serial range check applies to all arguments, including the basis, which is
            // then narrowed to 0 to 4.
            if (value < 0.0 || value > (use1904 ? 2957003 : 2958465)) {
                setError((short) 12);
                return;
            }
            int intValue = (int) value;
            if (startDateSerial == 0) {
                // Serials typed as numbers get the 1904 shift; parsed text does not.
                basis = this.use1904 && tokenType != 109 ? intValue + 1462 : intValue;
            } else {
                if (startDateSerial != 1) {
                    if (intValue < 0 || intValue > 4) {
                        setError((short) 12);
                        return;
                    }

                    bufAltPrevInc = intValue;
                } else {
                    endDateSerial = this.use1904 && tokenType != 109 ? intValue + 1462 : intValue;
                }
            }
        }

        // A single argument is reported only after the loop, so an error in that argument takes
        // precedence.
        if (argCount == 1) {
            setError((short) 9);
        } else if (basis == endDateSerial) {
            setResult(0.0);
        } else {
            // The dates are swapped so the start is never after the end and the result is never
            // negative.
            if (basis > endDateSerial) {
                startDateSerial = basis;
                basis = endDateSerial;
                endDateSerial = startDateSerial;
            }

            int[] startDateParts = CriteriaMatcher.toDateParts(basis);
            int[] endDateParts = CriteriaMatcher.toDateParts(endDateSerial);
            // A start serial of 0 is raised to 1 before counting and the lost day is added back
            // afterwards, so dayCount never receives serial 0 as its start.
            boolean isJanuaryFirst = basis == 0;
            double dayBasis;
            if (isJanuaryFirst) {
                ++basis;
            }

            int startYear = startDateParts[0];
            int endYear = endDateParts[0];
            // Both dayCount and basisDays receive the adjusted start but the date parts computed
            // before the adjustment.
            dayBasis = CriteriaMatcher.dayCount(basis, endDateSerial, bufAltPrevInc, startDateParts, endDateParts);
            if (isJanuaryFirst) {
                ++dayBasis;
            }

            double denominator = CriteriaMatcher.basisDays(basis, endDateSerial, bufAltPrevInc, startYear, endYear);
            setResult(dayBasis / denominator);
        }

    }

    /**
     * Truncates toward zero, then snaps to the next integer when the value sits within a small
     * tolerance of it. Positive: 2.9999999 gives 3 and 2.5 gives 2. Negative: -2.0000001 stays -2,
     * while -2.5 gives -3, since any larger fraction moves down.
     */
    private long roundToLong(double value) {
        long roundedValue = (long) value;
        double diff = value - roundedValue;
        if (value >= 0.0) {
            return diff > 0.999999761465 ? roundedValue + 1L : roundedValue;
        } else {
            return diff < -1.19267497212E-7 ? roundedValue - 1L : roundedValue;
        }
    }

    /**
     * Builds a date serial from year, month and day, letting months and days overflow or go
     * negative so they roll into neighbouring months and years.
     */
    private void date(ArrayList<CToken> args) {
        double year = toDouble(args.get(0));
        if (Double.isNaN(year)) {
            return;
        }
        double month = toDouble(args.get(1));
        if (Double.isNaN(month)) {
            return;
        }
        double day = toDouble(args.get(2));
        if (Double.isNaN(day)) {
            return;
        }
        // The day is capped at the largest int before rounding; makeDate narrows it further.
        day = Math.min(day, 2.147483647E9);
        // Errors when both year and month lie in [0, 0.9999998); for example year 0.5 with month
        // 0.5 is rejected, while year 0 with month 3 goes on to makeDate.
        if ((month < 0.0 || month >= 0.9999998) || (year < 0.0 || year >= 0.9999998)) {
            // Negative years above about -1e8 are rejected here; more negative years reach
            // makeDate, which reduces them modulo 65536.
            if (year > -9.9997935E7 && year < 0.0) {
                setError((short) 12);
            } else {
                this.makeDate(roundToLong(year), roundToLong(month), roundToLong(day), this.use1904);
            }
        } else {
            setError((short) 12);
        }
    }

    /**
     * Turns year, month and day into a serial by counting whole years from the epoch year, then
     * months, then days, so out-of-range months and days roll over naturally.
     */
    private void makeDate(long iYear1, long iMon, long iDay, boolean use1904) {
        // Java's remainder keeps the sign, so a negative year stays negative after this step.
        iYear1 %= 65536L;
        if (((long) (use1904 ? 4 : 0) - 2730L <= iYear1 && iYear1 <= 12730L) && (iMon >= -32768L && iMon <= 32766L)) {
            if (iDay < -32768L) {
                setError((short) 12);
                return;
            }

            // Large day counts are clamped rather than rejected; small negative ones pass through
            // and reduce the serial.
            if (iDay > 32767L) {
                iDay = 32767L;
            }

            // Years below 1900 are read as offsets from 1900, so 24 means 1924, and the year is
            // folded into a month count from 1900: year 2024 month 3 gives 124 * 12 + 3 = 1491.
            iMon = (iYear1 + (iYear1 < 1900L ? 1900L : 0L) - 1900L) * 12L + iMon;
            // A total of zero months is the month before the first; only days 30 and 31 are
            // accepted there, in the 1900 system, yielding 0 and 1.
            if (iMon == 0L) {
                if (use1904 || iDay != 30L && iDay != 31L) {
                    setError((short) 12);
                } else {
                    setResult(iDay - 30L);
                }

            } else if (iMon >= (long) (use1904 ? 49 : 0) && iMon <= 97200L) {
                // Month 12 leaves a remainder of 0, so the year is taken one lower: 1491 gives
                // year 2024 month 3, while 1488 gives 124 - 1 + 1900 = 2023 month 12. Month 14 of
                // 2024 gives 1502, that is year 2025 month 2.
                long iMon1 = iMon % 12L;
                long iYear = iMon / 12L + (iMon1 == 0L ? -1L : 0L) + 1900L;
                if (iYear >= 0L && iYear <= 9999L) {
                    if (iMon1 == 0L) {
                        iMon1 = 12L;
                    }

                    // February is set for the target year before the months of that year are
                    // added.
                    daysInMonth[1] = ArrayStateResolver.isLeapYear((int) iYear) ? 29 : 28;

                    int year;
                    // Each full year from the epoch year up to the target year adds 365 or 366
                    // days; for year 1900, month 1, day 1 both loops add nothing and the result is
                    // 1.
                    for (year = use1904 ? 1904 : 1900; (long) year < iYear; ++year) {
                        iDay += ArrayStateResolver.isLeapYear((long) year) ? 366L : 365L;
                    }

                    for (int month = 0; (long) month < iMon1 - 1L; ++month) {
                        iDay += (long) daysInMonth[month];
                    }

                    // The 1904 system counts from 0, so one day is taken off there.
                    iDay += use1904 ? -1L : 0L;
                    if (iDay >= 0L && iDay <= (use1904 ? 2957003 : 2958465)) {
                        setResult(iDay);
                    } else {
                        setError((short) 12);
                    }

                } else {
                    setError((short) 12);
                }
            } else {
                setError((short) 12);
            }
        } else {
            setError((short) 12);
        }
    }

    /**
     * Returns the difference between two dates in the unit named by the third argument: whole
     * years, months or days, or days or months with larger units ignored.
     */
    private void dateDif(ArrayList<CToken> args) {
        int datePrev1 = 0;
        CToken ia = args.get(0);
        // Unit index 0 to 5 selects the switch case below, so the order of this array must match
        // the cases.
        String[] unit = new String[]{"y", "m", "d", "md", "ym", "yd"};
        double datePrev = toDouble(ia);
        if (Double.isNaN(datePrev)) {
            return;
        }
        double datePos = toDouble(args.get(1));
        if (Double.isNaN(datePos)) {
            return;
        }
        ia = args.get(2);
        short t_ib = ia.getType();
        if (FormulaUtil.isErrorToken(t_ib)) {
            setError(t_ib);
            return;
        }
        // Both dates must be non-negative before rounding to whole days; an earlier start than end
        // is required below.
        if (datePrev >= 0.0 && datePos >= 0.0) {
            int datePrev0 = this.wholeDays(datePrev);
            // A whole-day value of -1 for the start is reported as error 7 rather than as a range
            // error.
            if (datePrev0 == -1) {
                setError((short) 7);
                return;
            }

            int datePos0 = this.wholeDays(datePos);
            // A token of type 118 for the unit is rejected as error 12.
            if (t_ib == 118) {
                setError((short) 12);
                return;
            }

            // Missing text becomes the empty string and the unit is compared in lower case, so
            // "YD" matches "yd".
            String ib = this.toText(ia);
            if (ib == null) {
                ib = "";
            } else {
                ib = ib.toLowerCase();
            }

            if (datePrev0 >= 0 && datePrev0 <= (this.use1904 ? 2957003 : 2958465) && datePos0 >= 0 && datePos0 <= (this.use1904 ? 2957003 : 2958465) && datePrev0 <= datePos0) {
                boolean found = false;

                int format;
                for (format = 0; format < 6; ++format) {
                    // The first unit that TextUtil.matches accepts wins; if none does the result
                    // is error 12.
                    if (TextUtil.matches(ib, unit[format])) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    setError((short) 12);
                } else {
                    double result;
                    int[] dp1 = CriteriaMatcher.toDateParts(datePrev0);
                    int[] dp2 = CriteriaMatcher.toDateParts(datePos0);
                    switch (format) {
                        case 0:
                            // Counts full years, taking one off when the end's month and day fall
                            // before the start's: 2020-05-10 to 2023-05-09 gives 3 - 1 = 2.
                            if (dp2[1] == dp1[1]) {
                                if (dp2[2] >= dp1[2]) {
                                    result = dp2[0] - dp1[0];
                                } else {
                                    result = dp2[0] - dp1[0] - 1;
                                }
                            } else if (dp2[1] > dp1[1]) {
                                result = dp2[0] - dp1[0];
                            } else {
                                result = dp2[0] - dp1[0] - 1;
                            }

                            this.setResult(result);
                            return;
                        case 1:
                            // Counts full months, taking one off when the end day is before the
                            // start day: 2023-01-31 to 2023-03-30 gives 0 + (3 - 1 - 1) = 1.
                            result = (dp2[0] - dp1[0]) * 12 + (dp2[2] >= dp1[2] ? dp2[1] - dp1[1] : dp2[1] - dp1[1] - 1);

                            this.setResult(result);
                            return;
                        case 2:
                            // Plain difference of whole-day serials.
                            result = datePos0 - datePrev0;
                            this.setResult(result);
                            return;
                        case 3:
                            // Days ignoring months and years; when the end day is earlier, the
                            // month before the end month is borrowed. Example: 25 January to 5
                            // March 2023 gives 28 + 5 - 25 = 8.
                            if (dp2[2] >= dp1[2]) {
                                result = dp2[2] - dp1[2];
                            } else {
                                this.daysInMonth[1] = ArrayStateResolver.isLeapYear(dp2[0]) ? 29 : 28;
                                // borrow the length of the month before the end date
                                result = (dp2[1] == 1 ? 31 : this.daysInMonth[dp2[1] - 2]) + dp2[2] - dp1[2];
                            }

                            this.setResult(result);
                            return;
                        case 4:
                            // Months ignoring years; when the end month is earlier, the count
                            // wraps through twelve. Example: 15 November to 20 February gives 2 -
                            // 11 + 12 = 3, and to 10 February gives 2 - 11 + 11 = 2.
                            if (dp2[1] > dp1[1]) {
                                result = dp2[2] >= dp1[2] ? dp2[1] - dp1[1] : dp2[1] - dp1[1] - 1;
                            } else if (dp2[1] == dp1[1]) {
                                // The same month gives 0, or 11 when the end day is before the
                                // start day, because nearly a full year has passed.
                                this.setResult(dp2[2] < dp1[2] ? 11.0 : 0.0);
                                return;
                            } else {
                                result = dp2[1] - dp1[1] + (dp2[2] < dp1[2] ? 11 : 12);
                            }

                            this.setResult(result);
                            return;
                        case 5:
                            // Days ignoring years when the end falls in March: the count splits on
                            // whether the start year, the end year and the year after the start
                            // are leap years, adding fixed offsets for January and February.
                            if (dp2[1] == 3) {
                                if (dp2[0] == dp1[0]) {
                                    // Within a single year the serial difference already counts
                                    // the days.
                                    result = datePos0 - datePrev0;
                                } else if (ArrayStateResolver.isLeapYear(dp1[0])) {
                                    if (ArrayStateResolver.isLeapYear(dp2[0])) {
                                        if (dp1[1] >= 3) {
                                            if (dp1[1] == 3) {
                                                // Both dates in March of leap years: the day
                                                // difference wraps through 366 when the end day is
                                                // earlier.
                                                result = (dp2[2] + 366 - dp1[2]) % 366;
                                            } else {
                                                if (dp2[2] < dp1[2]) {
                                                    --dp1[2];
                                                }
                                                // The start's month and the rest of its year are
                                                // summed from the table, then a fixed count for the
                                                // months before March is added.
                                                for (int m = dp1[1] - 1; m < 12; ++m) {
                                                    datePrev1 += this.daysInMonth[m];
                                                }
                                                datePrev1 += 59;
                                                result = datePrev1 + (dp2[2] - dp1[2]);
                                            }
                                        } else {
                                            result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 60 : 29);
                                        }
                                    } else if (dp1[1] >= 3) {
                                        if (dp1[1] == 3) {
                                            result = (dp2[2] + 365 - dp1[2]) % 365;
                                        } else {
                                            for (int m = dp1[1] - 1; m < 12; ++m) {
                                                datePrev1 += this.daysInMonth[m];
                                            }
                                            datePrev1 += 59;
                                            result = datePrev1 + (dp2[2] - dp1[2]);
                                        }
                                    } else {
                                        if (dp2[2] < dp1[2]) {
                                            ++dp1[2];
                                        }
                                        result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 60 : 29);
                                    }
                                } else if (ArrayStateResolver.isLeapYear(dp2[0])) {
                                    if (ArrayStateResolver.isLeapYear(dp1[0] + 1)) {
                                        if (dp1[1] < 3) {
                                            if (dp2[2] < dp1[2]) {
                                                --dp1[2];
                                            }
                                            result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 59 : 28);
                                        } else if (dp1[1] == 3) {
                                            result = (dp2[2] + 366 - dp1[2]) % 366;
                                        } else {
                                            for (int m = dp1[1] - 1; m < 12; ++m) {
                                                datePrev1 += this.daysInMonth[m];
                                            }
                                            datePrev1 += 60;
                                            result = datePrev1 + (dp2[2] - dp1[2]);
                                        }
                                    } else if (dp1[1] < 3) {
                                        if (dp2[2] < dp1[2]) {
                                            --dp1[2];
                                        }
                                        result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 59 : 28);
                                    } else if (dp1[1] == 3) {
                                        result = (dp2[2] + 366 - dp1[2]) % 366;
                                    } else {
                                        if (dp2[2] < dp1[2]) {
                                            --dp1[2];
                                        }
                                        for (int m = dp1[1] - 1; m < 12; ++m) {
                                            datePrev1 += this.daysInMonth[m];
                                        }
                                        datePrev1 += 59;
                                        result = datePrev1 + (dp2[2] - dp1[2]);
                                    }
                                } else if (ArrayStateResolver.isLeapYear(dp1[0] + 1)) {
                                    if (dp1[1] < 3) {
                                        result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 59 : 28);
                                    } else if (dp1[1] == 3) {
                                        result = (dp2[2] + 365 - dp1[2]) % 365;
                                    } else {
                                        if (dp2[2] < dp1[2]) {
                                            ++dp1[2];
                                        }
                                        for (int m = dp1[1] - 1; m < 12; ++m) {
                                            datePrev1 += this.daysInMonth[m];
                                        }
                                        datePrev1 += 60;
                                        result = datePrev1 + (dp2[2] - dp1[2]);
                                    }
                                } else if (dp1[1] < 3) {
                                    result = dp2[2] - dp1[2] + (dp1[1] == 1 ? 59 : 28);
                                } else if (dp1[1] == 3) {
                                    result = (dp2[2] + 365 - dp1[2]) % 365;
                                } else {
                                    for (int m = dp1[1] - 1; m < 12; ++m) {
                                        datePrev1 += this.daysInMonth[m];
                                    }
                                    datePrev1 += 59;
                                    result = datePrev1 + (dp2[2] - dp1[2]);
                                }
                            } else if (dp2[1] <= dp1[1]) {
                                if (dp2[1] == dp1[1] && dp2[2] >= dp1[2]) {
                                    result = dp2[2] - dp1[2];
                                } else {
                                    // February is set for the start year before its remaining
                                    // months are summed, then reset for the following year before
                                    // that year's months are summed.
                                    this.daysInMonth[1] = ArrayStateResolver.isLeapYear(dp1[0]) ? 29 : 28;

                                    for (int m = dp1[1] - 1; m < 12; ++m) {
                                        datePrev1 += this.daysInMonth[m];
                                    }

                                    this.daysInMonth[1] = ArrayStateResolver.isLeapYear(dp1[0] + 1) ? 29 : 28;

                                    for (int m = 0; m < dp2[1] - 1; ++m) {
                                        datePrev1 += this.daysInMonth[m];
                                    }

                                    // Example: 10 November 2023 to 5 February 2024 sums 30 + 31,
                                    // then 31 for January, so 5 - 10 + 92 = 87.
                                    result = dp2[2] - dp1[2] + datePrev1;
                                }
                            } else {
                                // End month after the start month: the months between are summed
                                // in the start year. Example: 10 January to 20 April of a non-leap
                                // year gives 31 + 28 + 31 + 10 = 100.
                                this.daysInMonth[1] = ArrayStateResolver.isLeapYear(dp1[0]) ? 29 : 28;

                                for (int m = dp1[1] - 1; m < dp2[1] - 1; ++m) {
                                    datePrev1 += this.daysInMonth[m];
                                }

                                result = datePrev1 + (dp2[2] - dp1[2]);
                            }

                            this.setResult(result);
                            return;
                        default:
                    }
                }
            } else {
                this.setError((short) 12);
            }
        } else {
            this.setError((short) 12);
        }

    }

    /**
     * Extracts one calendar field from a serial: id 399 yields the year, id 389 the month and any
     * other id the day.
     */
    private void datePart(ArrayList<CToken> args, short funcId) {
        double serialNumber = toDouble(args.get(0));
        if (Double.isNaN(serialNumber)) {
            return;
        }
        // Flooring before the range check drops the time of day from the value.
        serialNumber = Math.floor(serialNumber);
        if (serialNumber < 0.0 || serialNumber > (use1904 ? 2957003 : 2958465)) {
            setError((short) 12);
        } else {
            // wholeDays rounds the remaining seconds, then the 1904 shift is applied so
            // toDateParts always receives the same numbering.
            int serial = wholeDays(serialNumber) + (use1904 ? 1462 : 0);
            int[] dateParts = CriteriaMatcher.toDateParts(serial);
            int field = funcId == 399 ? 0 : (funcId == 389 ? 1 : 2);
            setResult(dateParts[field]);
        }
    }

    /**
     * Returns the whole-day count of the first argument minus that of the second, so start 10 and
     * end 3 gives 7.
     */
    private void daysBetween(ArrayList<CToken> args) {
        double start = toDouble(args.get(0));
        if (Double.isNaN(start)) {
            return;
        }
        double end = toDouble(args.get(1));
        if (Double.isNaN(end)) {
            return;
        }
        if (end < 0.0 || end > (use1904 ? 2957003 : 2958465) || start < 0.0 || start > (use1904 ? 2957003 : 2958465)) {
            setError((short) 12);
            return;
        }
        int s = wholeDays(start);
        int e = wholeDays(end);
        setResult(s - e);
    }

    /**
     * Counts days between two dates on a 360-day year of twelve 30-day months, using the European
     * rule when a third argument equals 1 and the other rule for any other value.
     */
    private void days360(ArrayList<CToken> args) {
        int argCount = args.size();
        double startSerial = toDouble(args.get(0));
        if (Double.isNaN(startSerial)) {
            return;
        }
        double endSerial = toDouble(args.get(1));
        if (Double.isNaN(endSerial)) {
            return;
        }
        boolean europeanMethod = false;
        if (argCount == 3) {
            CToken methodToken = args.get(2);
            // The method argument is read through toNumber, and a non-numeric value is error 7.
            double methodValue = toNumber(methodToken);
            if (Double.isNaN(methodValue)) {
                setError((short) 7);
                return;
            }
            europeanMethod = methodValue == 1.0;
        }
        int startDay;
        if (startSerial >= 0.0 && startSerial <= (use1904 ? 2957003 : 2958465)
                && endSerial >= 0.0 && endSerial <= (use1904 ? 2957003 : 2958465)) {
            startSerial = wholeDays(startSerial);
            endSerial = wholeDays(endSerial);
            if (use1904) {
                startSerial += 1462.0;
                endSerial += 1462.0;
            }
            int[] startDate = CriteriaMatcher.toDateParts((int) startSerial);
            int[] endDate = CriteriaMatcher.toDateParts((int) endSerial);
            // European rule: any 31st becomes the 30th on both dates.
            if (europeanMethod) {
                if (startDate[2] == 31) {
                    startDate[2]--;
                }
                if (endDate[2] == 31) {
                    endDate[2]--;
                }
            } else {
                // An end on the 31st rolls to the first of the next month when the start day is
                // below 30, or below the last day of February for a February start, and otherwise
                // becomes the 30th. Example: 15 January to 31 March becomes 15 January to 1 April.
                if (endDate[2] == 31) {
                    if (startDate[2] < (startDate[1] == 2 ? (ArrayStateResolver.isLeapYear(startDate[0]) ? 29 : 28) : 30)) {
                        endDate[2] = 1;
                        // Month 13 needs no wrap, since 12 * (y - y0) + 13 - m0 equals the same
                        // count for January of the following year.
                        endDate[1]++;
                    } else {
                        endDate[2]--;
                    }
                }
                if (startDate[2] == 31) {
                    startDate[2]--;
                }
                // The last day of February counts as the 30th on either date.
                if (startDate[1] == 2 && startDate[2] == (ArrayStateResolver.isLeapYear(startDate[0]) ? 29 : 28)) {
                    startDate[2] = 30;
                }
                if (endDate[1] == 2 && endDate[2] == (ArrayStateResolver.isLeapYear(endDate[0]) ? 29 : 28)) {
                    endDate[2] = 30;
                }
            }
            // Despite its name, startDay is the month difference; 15 January to 1 April gives 3
            // months, so 90 + 1 - 15 = 76, and 30 January to 31 March gives 60 + 30 - 30 = 60.
            startDay = (endDate[0] - startDate[0]) * 12 + endDate[1] - startDate[1];
            int diff = (startDay * 30) + endDate[2] - startDate[2];
            setResult(diff);
        } else {
            setError((short) 12);
        }
    }

    /**
     * Moves a date by a number of months; with isDate true the result is the last day of the
     * target month, otherwise the same day clamped to that month's length.
     */
    private void offsetMonth(ArrayList<CToken> args, boolean isDate) {
        int argCount = args.size();
        if (argCount > 2) {
            setError((short) 7);
            return;
        }
        if (argCount == 0) {
            setError((short) 9);
            return;
        }
        int dateSerial = 0;
        int monthsOffset = 0;
        for (int i = 0; i < argCount; ++i) {
            CToken token = args.get(i);
            short type = token.getType();
            double value;
            // Text arguments are parsed as dates, and unreadable text is error 7 rather than a
            // silent return.
            if (type == 109) {
                value = FormulaParser2.parseDateText(toText(token));
                if (Double.isNaN(value)) {
                    setError((short) 7);
                    return;
                }
            } else {
                value = toDouble(token);
                if (Double.isNaN(value)) {
                    return;
                }
            }
            // The date's range check uses the 1900 upper bound in both date systems.
            if (i == 0 && (value < 0.0 || value > 2.958465E6)) {
                setError((short) 12);
                return;
            }
            // Only a numeric date gets the 1904 shift; text dates are rounded to whole days
            // instead.
            if (i == 0 && use1904 && type != 109) {
                value += 1462.0;
            }
            if (type == 109) {
                value = wholeDays(value);
            }
            if (i == 0) {
                dateSerial = (int) value;
            } else {
                monthsOffset = (int) value;
            }
        }
        if (argCount == 1) {
            setError((short) 9);
            return;
        }
        int[] dateParts = CriteriaMatcher.toDateParts(dateSerial);
        // The target is expressed as months since 1900, so 31 January 2023 plus 1 month gives 1 +
        // 123 * 12 + 1 = 1478.
        int totalMonths = monthsOffset + (dateParts[0] - 1900) * 12 + dateParts[1];
        if (totalMonths > 0 && totalMonths <= 97200) {
            int resultSerial = fillDate(dateParts, totalMonths, use1904, isDate);
            if (resultSerial >= 0 && resultSerial <= (use1904 ? 2957003 : 2958465)) {
                if (use1904) {
                    // In the 1904 system fillDate's result is shifted back by 1461 before it is
                    // returned.
                    setResult(resultSerial - 1461);
                } else {
                    setResult(resultSerial);
                }
            } else {
                setError((short) 12);
            }
        } else {
            setError((short) 12);
        }

    }

    /**
     * Converts a month count from the epoch back into a serial, writing the resulting year, month
     * and day into the caller's dateParts array and returning the day count accumulated in
     * dateParts[2].
     */
    private int fillDate(int[] dateParts, int totalMonths, boolean use1904, boolean isDate) {
        int epochYear = use1904 ? 1904 : 1900;
        // A remainder of 0 means December of the previous year, as in makeDate.
        int monthRemainder = totalMonths % 12;
        int yearsAdded = totalMonths / 12;
        dateParts[0] = epochYear + (monthRemainder == 0 ? yearsAdded - 1 : yearsAdded);
        dateParts[1] = monthRemainder == 0 ? 12 : monthRemainder;
        daysInMonth[1] = ArrayStateResolver.isLeapYear(dateParts[0]) ? 29 : 28;
        // For isDate the day is replaced by the month's length; otherwise it is only cut down when
        // the month is too short. Example: 1478 gives February 2023 and day 31 becomes 28.
        if (isDate) {
            dateParts[2] = daysInMonth[dateParts[1] - 1];
        } else if (dateParts[2] > daysInMonth[dateParts[1] - 1]) {
            dateParts[2] = daysInMonth[dateParts[1] - 1];
        }
        int accumulatedDays;
        // Years before 2000 are counted from the epoch year; later years start from the 2000 base
        // to shorten the loop.
        if (dateParts[0] < 2000) {
            if (use1904) {
                dateParts[2]--;
            }
            for (accumulatedDays = use1904 ? 1904 : 1900; accumulatedDays < dateParts[0]; ++accumulatedDays) {
                dateParts[2] += ArrayStateResolver.isLeapYear(accumulatedDays) ? 366 : 365;
            }
        } else {
            // 36525 is the serial of 1 Jan 2000 counted from the 1900 epoch
            dateParts[2] += 36525;
            if (use1904) {
                dateParts[2] -= 1462;
            }
            // Continuing 28 February 2023: 28 + 36525 plus 23 years holding 6 leap years (8401
            // days), then 31 for January, gives 44985.
            for (accumulatedDays = 2000; accumulatedDays < dateParts[0]; ++accumulatedDays) {
                dateParts[2] += ArrayStateResolver.isLeapYear(accumulatedDays) ? 366 : 365;
            }
        }
        for (accumulatedDays = 0; accumulatedDays < dateParts[1] - 1; ++accumulatedDays) {
            dateParts[2] += daysInMonth[accumulatedDays];
        }
        return dateParts[2];
    }

    private double toNumber(CToken arg) {
        return helper.evaluateNumber(arg);
    }

    /**
     * Current local date and time as a fractional serial: milliseconds shifted by the default
     * zone's offset at that instant, multiplied by 1.1574074074074074E-8 (one over 86,400,000,
     * that is milliseconds to days), plus a day offset that depends on the date system.
     */
    public static double nowSerial(boolean use1904) {
        long epochMillis = System.currentTimeMillis();
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(epochMillis);
        epochMillis += offset;
        return use1904 ? epochMillis * 1.1574074074074074E-8 + 24107.0 : epochMillis * 1.1574074074074074E-8 + 25569.0;
    }

    /**
     * Same conversion as nowSerial, but the offset comes from the time zone captured at
     * construction: the raw offset, plus the daylight saving amount while daylight time is in
     * effect. It updates the shared currentDate field on each call.
     */
    private double nowSerialLocal(boolean use1904) {
        long epochMillis = System.currentTimeMillis();
        currentDate.setTime(epochMillis);
        int offset = this.timeZone.inDaylightTime(this.currentDate) ? this.timeZone.getRawOffset() + this.timeZone.getDSTSavings() : this.timeZone.getRawOffset();
        epochMillis += offset;
        return use1904 ? epochMillis * 1.1574074074074074E-8 + 24107.0 : epochMillis * 1.1574074074074074E-8 + 25569.0;
    }

    private double toDouble(CToken tk) {
        return helper.evaluateToDouble(tk);
    }

    private double objectToNumber(Object val) {
        return helper.coerceObjectToDouble(val);
    }

    /**
     * Gathers holiday serials from a range or an array into numbers, rounding each to whole days;
     * scalar tokens are only checked for convertibility and add nothing. Returns false when
     * evaluation must stop, having pushed an error where the cases below do so.
     */
    private boolean collectNumbers(CToken token, IntList numbers, boolean use1904) {
        short type = token.getType();
        switch (type) {
            case 0:
            case 1:
            case 109:
                return !Double.isNaN(this.toDouble(token));
            case 3:
            case 4:
            case 17:
            case 18:
                // The resolver's range iterator is restarted for this token on the current sheet
                // and advanced until next returns false.
                CellRangeIterator hastemp = helper.tokenStack;

                for (boolean atemp = hastemp.start(this.context.getSheet(), token, false, true); atemp; atemp = hastemp.next()) {
                    Object hits = hastemp.getCurrentValue();
                    // A Boolean cell is error 7 instead of being converted to a number.
                    if (hits instanceof Boolean) {
                        this.setError((short) 7);
                        return false;
                    }

                    double result = this.objectToNumber(hits);
                    if (Double.isNaN(result)) {
                        return false;
                    }

                    // Each value must lie in the serial range of the active date system, otherwise
                    // the whole call fails with error 12.
                    if (result < 0.0 || result > (double) (use1904 ? 2957003 : 2958465)) {
                        this.setError((short) 12);
                        return false;
                    }

                    int hitCount = this.wholeDays(result);
                    numbers.add(hitCount);
                }

                return true;
            case 16:
                MatrixToken itemsInserted = (MatrixToken) token;
                int aregionIndex = itemsInserted.nRow;
                // The column count is masked to its low 16 bits so it is read as unsigned.
                int matrix = itemsInserted.nCol & '\uffff';

                for (int countReplaced = 0; countReplaced < aregionIndex; ++countReplaced) {
                    for (int rs = 0; rs < matrix; ++rs) {
                        Object regionIndex = itemsInserted.getObject(countReplaced, rs);
                        if (regionIndex instanceof Boolean) {
                            this.setError((short) 7);
                            return false;
                        }

                        double rowIndex = this.objectToNumber(regionIndex);
                        if (Double.isNaN(rowIndex)) {
                            return false;
                        }

                        if (rowIndex < 0.0 || rowIndex > (double) (use1904 ? 2957003 : 2958465)) {
                            this.setError((short) 12);
                            return false;
                        }

                        int wdays = this.wholeDays(rowIndex);
                        numbers.add(wdays);
                    }
                }

                return true;
            case 118:
                // A token of type 118 contributes a single 0.
                numbers.add(0);
                return true;
            default:
                this.setError((short) 7);
                return false;
        }
    }

    private String toText(CToken tk) {
        return helper.evaluateToString(tk);
    }

    /**
     * Extracts the hour, minute or second from a serial's time of day after rounding to whole
     * seconds: id 387 gives the hour, id 388 the minute and any other id the second.
     */
    private void timePart(ArrayList<CToken> args, short funcId) {
        CToken token = args.get(0);
        short type = token.getType();
        if (FormulaUtil.isErrorToken(type)) {
            setError(type);
            return;
        }
        double serialNumber = toDouble(token);
        if (Double.isNaN(serialNumber)) {
            return;
        }
        if (serialNumber < 0.0 || serialNumber > (use1904 ? 2957003 : 2958465)) {
            setError((short) 12);
        } else {
            int result = 0;
            if (funcId == 387) {
                // Example for 0.51: 44064 seconds give hour 12; 864 seconds remain, giving minute
                // 14 and second 24.
                result = toRoundedSeconds(serialNumber) / 3600 % 24;
            } else if (funcId == 388) {
                result = toRoundedSeconds(serialNumber) % 3600 / 60;
            } else {
                result = toRoundedSeconds(serialNumber) % 60;
            }
            setResult(result);
        }
    }

    /**
     * A serial counts as a workday unless its day index is 0 or 1, the days weekday type 1 reports
     * as 7 and 1; the 1904 system applies the same shift of 6.
     */
    private boolean isWorkday(int serial, boolean use1904) {
        int dayIndex = (use1904 ? serial + 6 : serial) % 7;
        return dayIndex != 0 && dayIndex != 1;
    }

    /**
     * Returns the week of the year for a single date, with weeks counted in blocks of seven from a
     * fixed weekday alignment and early January dates falling back to the previous year's
     * numbering.
     */
    private void weekOfYear(ArrayList<CToken> args) {
        int dateSerial = 0;
        int argCount = args.size();
        if (argCount > 1) {
            setError((short) 7);
            return;
        }
        if (argCount == 0) {
            setError((short) 9);
            return;
        }
        for (int i = 0; i < argCount; ++i) {
            CToken token = args.get(i);
            double value = token.getType() == 118 ? 1.0 : toDouble(token);
            if (Double.isNaN(value)) {
                return;
            }
            if (value < 0.0 || value > (use1904 ? 2957003 : 2958465)) {
                setError((short) 12);
                return;
            }
            dateSerial = (int) value;
        }
        // In the 1900 system serials 0 and 1 return 52 directly.
        if ((dateSerial == 1 || dateSerial == 0) && !use1904) {
            setResult(52.0);
            return;
        }
        if (use1904) {
            dateSerial += 1462;
        }
        int[] dateParts = CriteriaMatcher.toDateParts(dateSerial);
        daysInMonth[1] = ArrayStateResolver.isLeapYear(dateParts[0]) ? 29 : 28;
        int monthsToSubtract = dateParts[1] - 1;
        int remaining = dateSerial;
        for (int m = 0; m < monthsToSubtract; ++m) {
            remaining -= daysInMonth[m];
        }
        // Despite its name, dayOfYear is the serial of 1 January of the date's year, obtained by
        // subtracting the earlier months and then day minus 1.
        int dayOfYear = remaining - (dateParts[2] - 1);
        int offsetAdjustment = (dayOfYear + 1) % 7;
        // The end of the first week is found from the weekday of 1 January; with 1 January at
        // serial 1 the adjustment is 2 and the end is 1 + 6 - 2 = 5.
        int endOfFirstWeek = dayOfYear + 6 - offsetAdjustment;
        if (dateSerial < endOfFirstWeek - 3) {
            // the date belongs to the last week of the previous year
            dayOfYear = endOfFirstWeek - ((6 - offsetAdjustment) + (ArrayStateResolver.isLeapYear(dateParts[0] - 1) ? 366 : 365));
            offsetAdjustment = (dayOfYear + 1) % 7;
            endOfFirstWeek = dayOfYear + 6 - (offsetAdjustment + (offsetAdjustment < 0 ? 1 : 0) * 7);
        }
        // Week indexes of the date and of the first week's end are subtracted; date 10 with end 5
        // gives 8 / 7 - 3 / 7 + 1 = 2.
        int weekNumber = (dateSerial - 2) / 7 - (endOfFirstWeek - 2) / 7 + 1;
        setResult(weekNumber);
    }

    /**
     * Takes today's whole-day serial, converts it to date parts, and pushes the day number within
     * its year by adding up the lengths of the months before the current one.
     */
    private void today() {
        long serial = (long) nowSerialLocal(helper.date1904);
        // Serials up to 60 are raised by one before toDateParts.
        if (serial <= 60L) {
            ++serial;
        }
        int[] dateParts = CriteriaMatcher.toDateParts((int) serial);
        long total = 0L;

        for (long i = 1L; i < (long) dateParts[1]; ++i) {
            switch ((int) i) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    total += 31L;
                    break;
                case 2:
                    if (ArrayStateResolver.isLeapYear(dateParts[0])) {
                        total += 29L;
                    } else {
                        total += 28L;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    total += 30L;
            }
        }

        // Example: 5 March in a leap year gives 31 + 29 + 5 = 65.
        setResult(dateParts[2] + total);
    }

    /**
     * Counts working days between two dates inclusive with countWorkdays, then removes each
     * distinct holiday that lies between them on a workday; the count is negative when the first
     * date is the later one.
     */
    private void networkDays(ArrayList<CToken> args) {
        int numArgs = args.size();
        if (numArgs > 3) {
            setError((short) 7);
            return;
        }
        if (numArgs == 0) {
            setError((short) 9);
            return;
        }
        int day1 = 0;
        int day2 = 0;
        int[] holidays = new int[1];
        int minArgs = Math.min(numArgs, 2);

        int i;
        for (i = 0; i < minArgs; ++i) {
            CToken arg = args.get(i);
            short type = arg.getType();
            double value = toDouble(arg);
            if (Double.isNaN(value)) {
                return;
            }
            if (value < 0.0 || value > (use1904 ? 2957003 : 2958465)) {
                setError((short) 12);
                return;
            }
            // Text dates are rounded to whole days; numeric dates are truncated.
            int serial = type == 109 ? wholeDays(value) : (int) value;
            if (i == 0) {
                day1 = serial;
            } else {
                day2 = serial;
            }
        }
        if (numArgs == 3) {
            CToken args2 = args.get(2);
            short type2 = args2.getType();
            // An error token in the holiday argument becomes the result directly.
            if (FormulaUtil.isErrorToken(type2)) {
                setError(type2);
                return;
            }
            IntList bols = helper.getNumberCache();
            bols.clear();
            if (!collectNumbers(args2, bols, use1904)) {
                return;
            }
            holidays = bols.toArray();
        }
        // A single argument is reported only after both dates have been checked.
        if (numArgs == 1) {
            setError((short) 9);
            return;
        }
        int loops = holidays.length;
        int normalDays = countWorkdays(day1, day2, use1904);
        if (loops > 0) {
            boolean[] marks = new boolean[loops];
            for (i = 0; i < loops; ++i) {
                int checkDate = holidays[i];
                if (checkDate >= (day2 >= day1 ? day1 : day2) && checkDate <= (day2 >= day1 ? day2 : day1)
                        && isWorkday(checkDate, use1904) && !marks[i]) {
                    // Each holiday moves the count one step toward zero: down for a forward range,
                    // up for a backward one.
                    normalDays += day2 >= day1 ? -1 : 1;
                    for (int j = i + 1; j < loops; ++j) {
                        // Later copies of the same holiday are marked so a date listed twice is
                        // subtracted only once.
                        if (holidays[i] == holidays[j]) {
                            marks[j] = true;
                        }
                    }
                }
            }
        }
        setResult(normalDays);
    }

    private void setError(short errorCode) {
        context.pushError(errorCode);
    }

    private void setResult(double result) {
        context.pushNumber(result);
    }

    /**
     * Truncates a serial to whole days, but rounds its time of day to the nearest second first, so
     * 4.999999999 becomes 86399.9999 seconds, rounds to 86400 and yields day 5 rather than 4.
     */
    private int wholeDays(double serialNumber) {
        int days = (int) serialNumber;
        double timePart = (serialNumber - days) * 86400.0;
        int seconds = (int) timePart;
        if (serialNumber >= 0.0) {
            if (timePart >= seconds + 0.5) {
                ++seconds;
            }
            if (seconds == 86400) {
                ++days;
            }
        } else {
            if (timePart <= seconds - 0.5) {
                --seconds;
            }
            if (seconds == 86400) {
                --days;
            }
        }

        return days;
    }

    /**
     * Returns the current local year, month, day, hour, minute and second as six ints, always in
     * the 1900 numbering.
     */
    public static int[] nowParts() {
        double result = nowSerial(false);
        int days = (int) result;
        int[] dateParts = CriteriaMatcher.toDateParts(days);
        // Seconds are rounded to the nearest whole before being split into hours, minutes and
        // seconds.
        int timeRemainder2 = (int) Math.round((result - days) * 86400.0);
        int hours = timeRemainder2 / 3600;
        int timeRemainder = timeRemainder2 % 3600;
        int minutes = timeRemainder / 60;
        int seconds = timeRemainder % 60;
        return new int[]{dateParts[0], dateParts[1], dateParts[2], hours, minutes, seconds};
    }

    void evaluate(short funcId, ArrayList<CToken> args) {
        // The 1904 flag is refreshed before every dispatch, since all range checks and serial
        // shifts depend on it.
        this.use1904 = this.helper.date1904;
        switch (funcId) {
        case 380:
            this.date(args);
            break;
        case 381:
            this.dateDif(args);
            break;
        case 382:
        // Ids 382 and 394 share the text parser and differ only in keeping the whole or the
        // fractional part.
        case 394:
            this.value(DoorsRegistry.getActive(), args, funcId);
            break;
        case 383:
        case 389:
        case 399:
            this.datePart(args, funcId);
            break;
        case 384:
            this.days360(args);
            break;
        case 385:
            // Id 385 keeps the day clamped to the target month; id 386 moves to that month's last
            // day.
            this.offsetMonth(args, false);
            break;
        case 386:
            this.offsetMonth(args, true);
            break;
        case 387:
        case 388:
        case 392:
            this.timePart(args, funcId);
            break;
        case 390:
            this.networkDays(args);
            break;
        case 391:
            // Id 391 pushes the full fractional serial for now, while id 395 truncates it to the
            // whole day.
            this.setResult(this.nowSerialLocal(this.use1904));
            break;
        case 393:
            this.time(args);
            break;
        case 395:
            this.setResult((long) this.nowSerialLocal(this.use1904));
            break;
        case 396:
            this.weekday(args);
            break;
        case 397:
            this.weekOfMonth(args);
            break;
        case 398:
            this.workday(args);
            break;
        case 400:
            this.yearFrac(args);
            break;
        case 401:
            this.today();
            break;
        case 402:
            this.daysBetween(args);
            break;
        case 403:
            this.weekOfYear(args);
        }

    }
}
