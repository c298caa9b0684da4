/*
 * Binds the four tax values of an ITax object to four text fields: setTax copies them in, and
 * saveTax writes the edited text back into the same object, so setTax must run first. The rate is
 * edited as a percentage and stored as a fraction.
 */
package com.vellerix.cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellerix.cm.R;
import com.vellerix.cm.utils.MyUtils;

public final class WdTax extends LinearLayout{
    private final EditText etRadio;
    private ITax _tax;
	private final EditText etBase;
    private final EditText etMin;
    private final EditText etMax;

    public WdTax(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.wd_tax, this, true);
		etBase = (EditText) v.findViewById(R.id.tax_et_base);
		etRadio = (EditText) v.findViewById(R.id.tax_et_radio);
		etMin = (EditText) v.findViewById(R.id.tax_et_min);
		etMax = (EditText) v.findViewById(R.id.tax_et_max);
	}
    /**
     * <p>设置实体对象，以及数据绑定</p>
     * @param tax
     */
    public void setTax(ITax tax){
        // The object is kept so that saveTax writes into it; a null tax fails at the first getter
        // below.
        this._tax = tax;
        MyUtils.showRealValue(etBase,_tax.getTaxBase());
        MyUtils.showRealValue(etMin,_tax.getTaxMin());
        MyUtils.showRealValue(etMax,_tax.getTaxMax());
        // A null rate shows an empty field rather than the text null.
        if (_tax.getTaxRadio() != null){
            // A stored rate of 0.25 shows as 25.0.
            etRadio.setText(Float.toString(_tax.getTaxRadio() * 100));
        } else {
            etRadio.setText("");
        }
    }

    /**
     * <p>保存数据</p>
     */
    public void saveTax(){
        String strBase = etBase.getText().toString().trim();
        // Money fields are stored as integers scaled by 100 and rounded to the cent, so "4.99"
        // saves as 499. An empty field, or one that is no number, saves null.
        _tax.setTaxBase(MyUtils.getIntValue(strBase));
        Float radio = MyUtils.getFloatValue(etRadio.getText().toString().trim());
        // Typing 25 saves 0.25, and a null from getFloatValue saves a null rate.
        _tax.setTaxRadio((radio != null) ? (radio / 100) : null);
        String strMin = etMin.getText().toString().trim();
        _tax.setTaxMin(MyUtils.getIntValue(strMin));
        String strMax = etMax.getText().toString().trim();
        _tax.setTaxMax(MyUtils.getIntValue(strMax));
    }

    public static interface ITax {
        void setTaxBase(Integer taxBase);
        void setTaxRadio(Float taxRadio);
        void setTaxMin(Integer taxMin);
        void setTaxMax(Integer taxMax);
        Integer getTaxBase();
        Float getTaxRadio();
        Integer getTaxMin();
        Integer getTaxMax();
    }
}
