/*
 * Holds one freight template: four tax values, a name, a default flag and a list index, filled
 * from server JSON or, for a new template, from an index alone. As WdTax.ITax it exposes the tax
 * values to the tax widget. Edits are made on a lazily cloned copy and moved back by setSuc once a
 * request succeeds, so the bean itself keeps the last accepted values.
 */
package com.seldevan.cm.freight;

import android.content.res.Resources;

import com.vellerix.cm.R;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.UtilString;
import com.vellerix.cm.widget.WdTax;

import org.json.JSONObject;

public final class BeanFreight implements Cloneable, WdTax.ITax {
	private Long id;
	private Integer taxBase;
	private Float taxRadio;
	private Integer taxMin;
	private Integer taxMax;
	private String name = "";
	private boolean def;
	private BeanFreight copyForSet;
	private boolean fold = true;
	private int index;

	public BeanFreight(int index) {
		this.index = index;
		// Only a template created at index 0, the first one, starts as the default.
		def = index == 0;
	}

	public BeanFreight(JSONObject jo, int index) {
		super();
		this.id = BbgJSONUtil.getLong(jo, "id");
		this.taxBase = BbgJSONUtil.getInt(jo, "taxBase");
		this.taxRadio = BbgJSONUtil.getFloat(jo, "taxRadio");
		this.taxMin = BbgJSONUtil.getInt(jo, "taxMin");
		this.taxMax = BbgJSONUtil.getInt(jo, "taxMax");
		this.name = BbgJSONUtil.getString(jo, "name");
		// The index is the list position the caller supplies, not a JSON field.
		this.index = index;
		this.def = BbgJSONUtil.getBoolean(jo, "def", true);
	}

	public Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	@Override
	public Integer getTaxBase() {
		return taxBase;
	}

	@Override
	public Float getTaxRadio() {
		return taxRadio;
	}

	@Override
	public Integer getTaxMin() {
		return taxMin;
	}

	@Override
	public Integer getTaxMax() {
		return taxMax;
	}

	@Override
	public void setTaxBase(Integer taxBase) {
		this.taxBase = taxBase;
	}

	@Override
	public void setTaxRadio(Float taxRadio) {
		this.taxRadio = taxRadio;
	}

	@Override
	public void setTaxMin(Integer taxMin) {
		this.taxMin = taxMin;
	}

	@Override
	public void setTaxMax(Integer taxMax) {
		this.taxMax = taxMax;
	}

	boolean isfold() {
		return fold;
	}

	void setfold(boolean fold) {
		this.fold = fold;
	}

	public String getName() {
		// An empty name falls back to the tax summary, so an unnamed template is labelled by its
		// tax values, in toString as well.
		return MyUtils.isEmpty(name) ? getCont() : name;
	}

	String getCont() {
		StringBuilder sb = new StringBuilder();
		Resources resources = UtilString.getInstance().getResources();
		String currency = resources.getString(R.string.currency);
		if (taxBase != null) {
			sb.append(resources.getString(R.string.tax_base)).append(currency).append(MyUtils.getRealValue(taxBase));
		}
		if (taxRadio != null) {
			// The ratio is shown as a percentage: 0.05 becomes 5.0%.
			sb.append(" ").append(resources.getString(R.string.tax_radio))
					.append(taxRadio.floatValue() * 100.0F).append("%");
		}
		if (taxMin != null) {
			sb.append(" ").append(resources.getString(R.string.tax_min)).append(currency)
					.append(MyUtils.getRealValue(taxMin));
		}
		if (taxMax != null) {
			sb.append(" ").append(resources.getString(R.string.tax_max)).append(currency)
					.append(MyUtils.getRealValue(taxMax));
		}
		// When all four values are null, the summary is the tax_no text.
		if (sb.length() < 1) {
			sb.append(resources.getString(R.string.tax_no));
		}
		return sb.toString();
	}

	void setName(String name) {
		this.name = name;
	}

	boolean isDef() {
		return def;
	}

	void setDef(boolean def) {
		this.def = def;
	}

	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	BeanFreight getCopyForSet() {
		// The copy is made once and cached, so reopening the dialog starts from its values.
		// Because the clone is taken while copyForSet is null, the copy's own copyForSet is null;
		// Object.clone shares the name string and the boxed numbers, which are immutable.
		if (copyForSet == null) {
			try {
				copyForSet = (BeanFreight) this.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return copyForSet;
	}

	// takes over the edited values once the server has accepted them
	void setSuc() {
		// Requires getCopyForSet to have run first, since copyForSet is otherwise null; id, def,
		// index and fold stay as they were.
		this.taxBase = copyForSet.taxBase;
		this.taxRadio = copyForSet.taxRadio;
		this.taxMin = copyForSet.taxMin;
		this.taxMax = copyForSet.taxMax;
		this.name = copyForSet.name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
