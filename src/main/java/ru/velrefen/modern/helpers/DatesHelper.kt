/*
 * Converts between Date values and the strings used by the server, by request parameters and by
 * on-screen labels, and opens date and time picker dialogs. All conversions share formatter
 * instances held as fields, so a zone set on one formatter affects every method that uses it;
 * convertToDateWithTimezone, for example, switches serverDateTimeFormat to GMT. Most formatting
 * methods turn a null Date into an empty string. Most parsing methods turn null or unparseable
 * text into null, printing the stack trace instead of rethrowing. Helpers built on Calendar work
 * in the device's default time zone and use zero-based months.
 */
package ru.velrefen.modern.helpers

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DatesHelper {

    /**
     * The pattern has no zone marker, so each parser built from it reads text as local time in the
     * default zone.
     */
    private const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * Nominative Russian month names indexed by Calendar.MONTH, from 0 for January to 11 for
     * December; getFormattedMonthWithYear pairs one with a year.
     */
    val months = arrayOf(
        "Январь",
        "Февраль",
        "Март",
        "Апрель",
        "Май",
        "Июнь",
        "Июль",
        "Август",
        "Сентябрь",
        "Октябрь",
        "Ноябрь",
        "Декабрь"
    )

    /**
     * Read by the receipt helpers; getDateStringFullMonthWithYear indexes it with month - 1, so
     * that method expects months 1 to 12.
     */
    val monthsReceipt = arrayOf(
        "Январь",
        "Февраль",
        "Март",
        "Апрель",
        "Май",
        "Июнь",
        "Июль",
        "Август",
        "Сентябрь",
        "Октябрь",
        "Ноябрь",
        "Декабрь"
    )

    /**
     * Genitive forms, as used after a day number; getFormattedFullNextMonth reads them.
     */
    val fullMonths = arrayOf(
        "января",
        "февраля",
        "марта",
        "апреля",
        "мая",
        "июня",
        "июля",
        "августа",
        "сентября",
        "октября",
        "ноября",
        "декабря"
    )

    /**
     * The trailing Z is literal text, so this formatter uses the default zone until
     * convertToDateWithTimezone sets it to GMT. It then stays GMT for every later caller.
     */
    val serverDateTimeFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    @JvmField
    val serverDateTimeSSSLocalFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    @JvmField
    val serverDateTimeLocalFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    /**
     * DateFormat.parse(String) ignores text after the pattern, so convertToDate also accepts a
     * longer timestamp and keeps only its date part.
     */
    val serverDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    @JvmField
    val clientDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
    /**
     * With the Russian locale, MMMM after a day gives the genitive month, so day 5 of March reads
     * «05 марта» followed by the year.
     */
    val clientDateMonthYearFormat = SimpleDateFormat("dd MMMM yyyy", Locale("ru"))
    val clientDateTimeFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale("ru"))
    val dayMonthFormat = SimpleDateFormat("dd MMMM", Locale("ru"))
    val timeFormat = SimpleDateFormat("HH:mm", Locale("ru"))
    /**
     * These three use the device's default locale and zone. LLLL is the stand-alone month name,
     * used without a day; MMMM in dateStringRequestWithDay is the form used next to a day.
     */
    val dateRequest = SimpleDateFormat("yyyy-MM-dd")
    val dateStringRequest = SimpleDateFormat("LLLL yyyy")
    val dateStringRequestWithDay = SimpleDateFormat("dd MMMM yyyy")

    /**
     * Runs once, when the object is first used. Both formatters then write UTC wall-clock time, so
     * the literal Z suffix matches the written time.
     */
    init {
        serverDateTimeLocalFormat.timeZone = TimeZone.getTimeZone("UTC")
        serverDateTimeSSSLocalFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun getDateForRequestDetail(date: Date?): String {
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = dateRequest.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getDateDetail(dateString: String?): String {
        var date: Date? = null
        try {
            if (dateString != null)
                date = dateRequest.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = dateStringRequest.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getDateRequest(dateString: String?): String {
        var date: Date? = null
        try {
            if (dateString != null)
                date = dateRequest.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = dateStringRequestWithDay.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getDateRequest(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        // Calls Calendar.set(year, month, date): month is zero-based, and the hour and minute keep
        // the current time, which this pattern drops. The lenient Calendar rolls (y, 1, 30)
        // forward into March.
        calendar[year, month] = day
        return dateStringRequestWithDay.format(calendar.time)
    }

    @JvmStatic
    fun getDateStringFullMonthWithYear(year: Int, month: Int): String {
        // Takes a one-based month: 3 reads monthsReceipt[2], «Март», followed by the year. A month
        // of 0 or 13 throws ArrayIndexOutOfBoundsException.
        return String.format(Locale.US, "%s %s", monthsReceipt[month - 1], year)
    }

    @JvmStatic
    fun getSimple(
        year: Int,
        month: Int,
        day: Int
    ): String {
        val calendar = Calendar.getInstance()
        // Same Calendar.set path with a zero-based month, but the output is yyyy-MM-dd, so (y, 0,
        // 5) gives y-01-05.
        calendar[year, month] = day
        return dateRequest.format(calendar.time)
    }

    @JvmStatic
    fun getFormattedDate(date: Date?): String {
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = clientDateFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getFormattedDateMonthYear(date: Date?): String {
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = clientDateMonthYearFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getFormattedDateTime(date: Date?): String {
        var formattedDate = ""
        try {
            if (date != null)
                formattedDate = clientDateTimeFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    @JvmStatic
    fun getFormattedYear(date: Date?): String {
        // Reads the year field in the default zone, not in UTC.
        return if (date == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.YEAR].toString()
        }
    }

    @JvmStatic
    fun getFormattedFullNextMonth(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            var month = calendar[Calendar.MONTH]
            month += 1
            if (month >= 12) month = 0
            fullMonths[month]
        }
    }

    @JvmStatic
    fun getFormattedFullReceiptsMonth(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar.MONTH already runs from 0 to 11, so it indexes monthsReceipt directly, with
            // no shift as in getDateStringFullMonthWithYear.
            val month = calendar[Calendar.MONTH]
            monthsReceipt[month]
        }
    }

    @JvmStatic
    fun getFormattedMonthWithYear(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            String.format(
                Locale.US, "%s %s", months[calendar[Calendar.MONTH]],
                calendar[Calendar.YEAR]
            )
        }
    }

    @JvmStatic
    fun getFormattedMonthWithYearForReceipt(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            String.format(
                Locale.US, "%s %s", monthsReceipt[calendar[Calendar.MONTH]],
                calendar[Calendar.YEAR]
            )
        }
    }

    @JvmStatic
    fun getFormattedTime(date: Date?): String {
        var formattedTime = ""
        try {
            if (date != null)
                formattedTime = timeFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedTime
    }

    @JvmStatic
    fun getFormattedDateWithTextMonth(date: Date?): String {
        // Null yields an empty string; otherwise gives the day and genitive month, such as «07
        // мая», in the default zone.
        return date?.let {
            dayMonthFormat.format(date)
        } ?: ""
    }

    @JvmStatic
    fun convertToDateWithTimezone(date: String?): Date? {
        return if (!TextUtils.isEmpty(date)) {
            try {
                serverDateTimeFormat.timeZone = TimeZone.getTimeZone("GMT")
                date?.let {
                    serverDateTimeFormat.parse(it)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun convertToDate(date: String?): Date? {
        return if (!TextUtils.isEmpty(date)) {
            try {
                date?.let {
                    serverDate.parse(it)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun getFormattedServerDateTimeSSSLocal(date: Date?): String {
        // Writes UTC with milliseconds: 10:00:00.123 local time in a UTC+3 zone becomes
        // "…T07:00:00.123Z".
        return if (date == null) "" else serverDateTimeSSSLocalFormat.format(date)
    }

    @JvmStatic
    fun getFormattedServerDate(date: Date?): String {
        return if (date == null) "" else serverDate.format(date)
    }

    @JvmStatic
    fun initDates(receivedData: String?): Date? {
        val data: Date?
        try {
            val sdf =
                SimpleDateFormat(DATE_PATTERN)
            data = receivedData?.let {
                sdf.parse(it)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }

        return data
    }

    @JvmStatic
    fun initDatesFirstDay(receivedData: String?): Date? {
        val data: Date?
        try {
            val sdf =
                SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss")
            data = receivedData?.let {
                sdf.parse(it)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }

        return data
    }

    @JvmStatic
    fun initDatesWithTimeZone(receivedData: String?): Date? {
        var data: Date?
        try {
            val sdf =
                SimpleDateFormat(DATE_PATTERN)
            data = receivedData?.let {
                sdf.parse(it)
            }

            // Shift the parsed time by the raw offset of the default time zone
            val timestamp = data?.let {
                it.time + TimeZone.getDefault().rawOffset
            } ?: return null

            val newTimestamp = Date(timestamp)
            // Formatting and re-parsing with the same pattern in the same zone gives back the
            // shifted instant, cut to whole seconds.
            val dateWithTimeZone = SimpleDateFormat(DATE_PATTERN).format(newTimestamp)

            data = sdf.parse(dateWithTimeZone)
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }

        return data
    }

    @JvmStatic
    fun initDateReceipt(receivedData: String?): Date? {
        return try {
            receivedData?.let {
                dateRequest.parse(it)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    private fun createDatePickerDialog(
        context: Context?,
        onDateSetListener: DatePickerDialog.OnDateSetListener
    ): DatePickerDialog {
        // Opens on today's date in the default zone; the zero-based Calendar.MONTH matches what
        // DatePickerDialog takes and reports.
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        return DatePickerDialog(context,
            onDateSetListener,
            year,
            month,
            day)
    }

    @JvmStatic
    fun showDatePicker(context: Context, onDateSetListener: DatePickerDialog.OnDateSetListener) {
        val dialog = createDatePickerDialog(context, onDateSetListener)
        dialog.show()
    }

    @JvmStatic
    fun showDatePicker(context: Context, calendar: Calendar, onDateSetListener: DatePickerDialog.OnDateSetListener) {
        val dialog = createDatePickerDialog(context, onDateSetListener)
        // Days before the calendar's instant are disabled, while the initial selection stays
        // today.
        dialog.datePicker.minDate = calendar.timeInMillis
        dialog.show()
    }

    @JvmStatic
    fun showDatePicker(context: Context,
                       startTime : Long,
                       onDateSetListener: DatePickerDialog.OnDateSetListener) {
        val dialog = createDatePickerDialog(context, onDateSetListener)
        // startTime is in epoch milliseconds, as DatePicker.minDate expects.
        dialog.datePicker.minDate = startTime
        dialog.show()
    }

    @JvmStatic
    fun showTimePicker(context: Context?, onTimeSetListener: TimePickerDialog.OnTimeSetListener?) {
        val c = Calendar.getInstance()
        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]
        // Starts at the current hour and minute; the true argument selects the 24-hour view.
        TimePickerDialog(context, onTimeSetListener, hour, minute, true).show()
    }

    @JvmStatic
    fun getDay(year: Int, month: Int, day: Int): Date {
        val c = Calendar.getInstance()
        c[Calendar.YEAR] = year
        c[Calendar.MONTH] = month
        c[Calendar.DAY_OF_MONTH] = day
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.time
    }

    @JvmStatic
    fun getDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int): Date {
        val c = Calendar.getInstance()
        c[Calendar.YEAR] = year
        c[Calendar.MONTH] = month
        c[Calendar.DAY_OF_MONTH] = day
        c[Calendar.HOUR_OF_DAY] = hour
        c[Calendar.MINUTE] = minute
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.time
    }

    @JvmStatic
    fun isNowMonth(date: Date?): Boolean {
        // Compares calendar fields in the default zone, not elapsed time, so the last second of
        // one month and the first of the next give false. Null gives false.
        return date?.run {
            val calendarNow = Calendar.getInstance()
            val calendar = Calendar.getInstance().apply {
                time = date
            }

            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            val monthNow = calendarNow[Calendar.MONTH]
            val yearNow = calendarNow[Calendar.YEAR]

            month == monthNow && year == yearNow
        } ?: false
    }

    @JvmStatic
    fun isNowDay(date: Date?): Boolean {
        // All three fields must match; the same day of the month in another month or year gives
        // false.
        return date?.run {
            val calendarNow = Calendar.getInstance()
            val calendar = Calendar.getInstance().apply {
                time = date
            }

            val day = calendar[Calendar.DAY_OF_MONTH]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            val dayNow = calendarNow[Calendar.DAY_OF_MONTH]
            val monthNow = calendarNow[Calendar.MONTH]
            val yearNow = calendarNow[Calendar.YEAR]

            day == dayNow && month == monthNow && year == yearNow
        } ?: false
    }

    @JvmStatic
    fun isYesterday(date: Date?): Boolean {
        // add(DAY_OF_MONTH, -1) rolls back across month and year boundaries, so on the 1st of a
        // month yesterday is the last day of the previous month, and on 1 January it is 31
        // December.
        return date?.run {

            val calendarYesterday = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, -1)
            }
            val calendar = Calendar.getInstance().apply {
                time = date
            }

            val day = calendar[Calendar.DAY_OF_MONTH]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            val dayYesterday = calendarYesterday[Calendar.DAY_OF_MONTH]
            val monthYesterday = calendarYesterday[Calendar.MONTH]
            val yearYesterday = calendarYesterday[Calendar.YEAR]

            day == dayYesterday && month == monthYesterday && year == yearYesterday
        } ?: false

    }
}
