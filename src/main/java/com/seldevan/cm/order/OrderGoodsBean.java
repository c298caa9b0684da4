/*
 * One goods line of an order with optional ItemComp components, built from a DBOrderGoods cursor
 * row or from order JSON. getCont and toString render the same text through appendPriceAndAmount.
 * Without components that text is the goods' amount, unit and name; with components it is one
 * indented line per component. status starts at ORDER_STATUS_COUR_ORDER and is what
 * DBOrderGoods.insert stores.
 */
package com.seldevan.cm.order;

import android.database.Cursor;

import com.vellerix.cm.constants.OrderStatus;
import com.vellerix.cm.utils.BbgJSONUtil;

import java.io.Serializable;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderGoodsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private long gid;
    private String name;
    private Integer amount;
    private Integer price;
    private String unit;
    /**
     * Neither constructor changes this default.
     */
    private int status = OrderStatus.ORDER_STATUS_COUR_ORDER;
    private ItemComp[] compList;

    /**
     * Reads columns 1 to 4 (name, num, price, unit) of the getOrderGoodsList query; column 0 is
     * used there for the component lookup.
     */
    OrderGoodsBean(Cursor mCursor, ItemComp[] compList) {
        this.name = mCursor.getString(1);
        this.amount = mCursor.getInt(2);
        this.price = mCursor.getInt(3);
        this.unit = mCursor.getString(4);

        this.compList = compList;
    }

    OrderGoodsBean(JSONObject jsonGoods) {
        this.name = JSONUtil.getString(jsonGoods, "name");
        this.amount = JSONUtil.getInt(jsonGoods, "num");
        this.price = JSONUtil.getInt(jsonGoods, "price");
        this.unit = JSONUtil.getString(jsonGoods, "unit");

        JSONArray jaComp = JSONUtil.getJSONArray(jsonGoods, "ogcs");
        // compList stays null when ogs is empty, so rendering prints the goods name instead.
        if (jaComp.length() > 0) {
            compList = new ItemComp[jaComp.length()];
            for (int i = 0; i < compList.length; i++) {
                JSONObject jsonComp = JSONUtil.getJSONObjectAt(jaComp, i);
                compList[i] = new ItemComp(jsonComp);
            }
        }
    }

    String getCont() {
        StringBuilder rs = new StringBuilder();

        // Without components the goods itself is shown; with them, each component goes on its own
        // newline-and-tab line and the goods name is left out. E.g. amount 2, unit "kg" and name
        // "rice" give "2kgrice".
        if (compList == null)
            appendPriceAndAmount(rs, name, amount);
        else {
            for (int i = 0; i < compList.length; i++) {
                rs.append("\n");
                ItemComp comp = compList[i];
                rs.append("\t");
                appendPriceAndAmount(rs, comp.comp, comp.amount);
            }
        }
        return rs.toString();
    }

    @Override
    public String toString() {
        StringBuilder rs = new StringBuilder();

        if (compList == null)
            appendPriceAndAmount(rs, name, amount);
        else {
            for (int i = 0; i < compList.length; i++) {
                rs.append("\n");
                OrderGoodsBean.ItemComp comp = compList[i];
                rs.append("\t");
                appendPriceAndAmount(rs, comp.comp, comp.amount);
            }
        }
        return rs.toString();
    }

    /**
     * The unit follows the amount with no space, and a single space is used instead when unit is
     * null; e.g. 3 and "egg" give "3 egg". Components are printed with the goods' unit too.
     */
    private void appendPriceAndAmount(StringBuilder sb, String name, int amount) {
        sb.append(amount);
        if (unit != null)
            sb.append(unit);
        else
            sb.append(" ");
        sb.append(name);
    }

    static class ItemComp {
        private String comp;// 组分名称
        private int amount;// 数量
        private int price;
        /**
         * Stays 2 for components built from JSON, which carry no type.
         */
        private int type = 2;

        ItemComp(String comp, int amount, int type, int price) {
            this.amount = amount;
            this.price = price;
            this.type = type;
            this.comp = comp;
        }

        /**
         * Reads amount, price (0 when missing) and the cont key as the component name.
         */
        private ItemComp(JSONObject jsonComp) {
            amount = BbgJSONUtil.getInt(jsonComp, "amount");
            price = BbgJSONUtil.getInt(jsonComp, "price", 0);
            comp = BbgJSONUtil.getString(jsonComp, "cont");
        }

        int getAmount() {
            return amount;
        }

        int getPrice() {
            return price;
        }

        int getType() {
            return type;
        }

        String getComp() {
            return comp;
        }

        /**
         * True for an empty name; comp must be non-null. DBOrderGoods.insert uses it to skip a
         * lone empty component.
         */
        boolean isEmpty() {
            return comp.equals("");
        }
    }

    String getName() {
        return name;
    }

    Integer getAmount() {
        return amount;
    }

    Integer getPrice() {
        return price;
    }

    String getUnit() {
        return unit;
    }

    int getStatus() {
        return status;
    }

    ItemComp[] getCompList() {
        return compList;
    }

    long getGid() {
        return gid;
    }
}
