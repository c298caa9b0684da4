/*
 * Shows a pair of date fields and an optional query button, and keeps the chosen range as epoch
 * milliseconds. Tapping a date field opens a date picker: a chosen start date becomes midnight of
 * that day, and a chosen end date becomes the last millisecond of that day. The query button calls
 * the supplied listener only when the start is strictly before the end. Results can be cached per
 * range in a map keyed by start and end, including the range currently held in the fields.
 */
package com.vellerix.cm.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellerix.cm.R;
import com.vellerix.cm.utils.MyUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     说明 : 时间区间查询
 *         setOnQueryListener(null); // 不显示查询按钮
 * </pre>
 */
public class WdQuery extends RelativeLayout {

    private EditText etTimeBegin;
    private EditText etTimeEnd;
    private TextView btQuery;
    private long timeBegin;
    private long timeEnd;
    private boolean isQueried = false;//是否查询过
    /**
     * Result cache: an entry is found again only when both the start and the end match exactly.
     */
    private Map<BeanTimeRangeQuery,Object> mapRs = new HashMap<>();

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Both date fields share this listener, and the view id tells whether the start or the
            // end is being picked.
            getDate(view.getId() == R.id.wq_et_time_begin);
        }
    };
    private Context _context;

    public WdQuery(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.wd_query, this, true);
        etTimeBegin = (EditText) v.findViewById(R.id.wq_et_time_begin);
        etTimeEnd = (EditText) v.findViewById(R.id.wq_et_time_end);
        btQuery = (TextView) v.findViewById(R.id.wq_bt_query);
        etTimeBegin.setOnClickListener(mOnClickListener);
        etTimeEnd.setOnClickListener(mOnClickListener);
    }
    /**
     * Only a non-null listener makes the button visible and wires its click.
     */
    public void setOnQueryListener(final OnQueryListener onQueryListener){
        if (onQueryListener != null){
            btQuery.setVisibility(VISIBLE);
            btQuery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An end of 0 means none was picked, so the current time becomes the end; the
                    // field keeps that value afterwards while the end text box stays unchanged.
                    if (timeEnd ==0) {timeEnd = System.currentTimeMillis();}
                    // Equal or reversed bounds show an error toast and leave isQueried unchanged.
                    if (timeBegin < timeEnd){
                        isQueried = true;
                        onQueryListener.query();
                    } else {Toast.makeText(_context,R.string.t_time_range_error, Toast.LENGTH_SHORT).show();}
                }
            });
        }
    }
    public interface OnQueryListener{
        void query();
    }
    /**
     * 保存在startTime和endTime这段时间获得的结果集,可用于缓存
     * @param timeBegin
     * @param timeEnd
     * @param rs
     */
    public void saveQueryRs(long timeBegin, long timeEnd,Object rs){
        mapRs.put(new BeanTimeRangeQuery(timeBegin, timeEnd), rs);
    }
    /**
     *
     * @param timeBegin
     * @param timeEnd
     * @return 在startTime和endTime这段时间获得的结果集,可用于缓存
     */
    public Object getQueryRs(long timeBegin, long timeEnd){
        return mapRs.get(new BeanTimeRangeQuery(timeBegin, timeEnd));
    }
    /**
     * 将当前查询结果放在HashMap中
     * @param rs
     */
    public void saveQueryRsCur(Object rs){
        // Uses the range currently held in timeBegin and timeEnd, so it matches getQueryRsCur only
        // while neither bound changes in between.
        mapRs.put(new BeanTimeRangeQuery(timeBegin, timeEnd), rs);
    }
    /**
     * 取得当前查询结果
     * @return rs
     */
    public Object getQueryRsCur(){
        return mapRs.get(new BeanTimeRangeQuery(timeBegin, timeEnd));
    }
    public boolean isQueried() {
        return isQueried;
    }

    private void getDate(final boolean isBegin){
        final Calendar calendar = Calendar.getInstance();
        final long time = (isBegin ? this.timeBegin : this.timeEnd);
        // 0 means the bound is unset, so the picker then opens on today's date.
        if (time > 0){calendar.setTimeInMillis(time);}
        DatePickerDialog dialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder date = new StringBuilder();
                // The picker's month is 0-based, so month index 0 and day 5 display as year-1-5,
                // without zero padding.
                date.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
                if (isBegin){
                    // Time of day and milliseconds are cleared so the start is the very beginning
                    // of the chosen day in the device's time zone.
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    timeBegin = calendar.getTimeInMillis();
                    etTimeBegin.setText(date.toString());
                } else {
                    etTimeEnd.setText(date.toString());
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Adding 86,400,000 ms and taking one away makes the end inclusive: midnight M
                    // becomes M + 86,399,999, the day's last millisecond.
                    timeEnd = calendar.getTimeInMillis() + 24*60*60*1000 - 1;
                }

            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    /**
     * Stores the value as given, without snapping to midnight as the picker does.
     */
    public void setTimeBegin(long timeBegin) {
        this.timeBegin = timeBegin;
        etTimeBegin.setText(MyUtils.getFormatDateNoTime(timeBegin));
    }
    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
        etTimeEnd.setText(MyUtils.getFormatDateNoTime(timeEnd));
    }
    public long getTimeBegin() {
        return timeBegin;
    }
    public long getTimeEnd() {
        return timeEnd;
    }
    class BeanTimeRangeQuery{
        long timeBegin;
        long timeEnd;

        public BeanTimeRangeQuery(long timeBegin, long timeEnd) {
            this.timeBegin = timeBegin;
            this.timeEnd = timeEnd;
        }

        @Override
        public int hashCode() {
            // Only the low 32 bits of the start feed the hash, so ranges that share a start land
            // in one bucket and equals tells them apart by the end.
            return (int)(timeBegin);
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof BeanTimeRangeQuery) &&
                    (((BeanTimeRangeQuery) o).timeBegin == timeBegin) &&
                    (((BeanTimeRangeQuery) o).timeEnd == timeEnd);
        }
    }
}
