/*
 * Turns water supply records, held as parallel string arrays with one element per record, into
 * list rows. The superclass sees only the supply quantity array, so that array's length sets the
 * row count. For each position, getView builds a row layout and fills nine text fields from the
 * same index of every array.
 */
package com.example.weclockstech.krishnajaldhara;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AdapterWaterSupplyData extends ArrayAdapter {
    WebAddress wa = new WebAddress();
    private final Activity context;
    private  final String[] supplyQtyWeek;

    private  final String[] returnQtyWeek;

    private final String[] rateWeek;
    private final String[] depositWeek;
    private final String[] supply_date;
    private final String[] plan_name;
    private final String[] emp_name;
    private final String[] Truck_No;
    private final String[] Remarks;

    public AdapterWaterSupplyData
            (Activity context,
             String[] supplyQtyWeek,

             String[] returnQtyWeek,

             String[] rateWeek,
             String[] depositWeek,
             String[] supply_date,
             String[] plan_name,
             String[] emp_name,
             String[] truck_No,
             String[] Remarks
            )
    {
        // Passing supplyQtyWeek here makes its length the item count, so positions run from 0 to
        // its length minus one. With 5 supply entries, rows 0 to 4 are requested, and every other
        // array needs at least 5 elements or indexing throws.
        super(context,R.layout.layoutwatersupplydata,supplyQtyWeek);
        this.context = context;
        this.supplyQtyWeek =supplyQtyWeek;
        this.returnQtyWeek = returnQtyWeek;
        this.rateWeek = rateWeek;
        this.depositWeek = depositWeek;
        this.supply_date = supply_date;
        this.plan_name = plan_name;
        this.emp_name = emp_name;
        this.Truck_No = truck_No;
        this.Remarks = Remarks;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is never reused.
        // Passing false for attachToRoot leaves adding the row to the list itself.
        View rowView = inflater.inflate(R.layout.layoutwatersupplydata,parent, false);
        TextView date = (TextView) rowView.findViewById(R.id.txtDateData);
        TextView sup_qty = (TextView) rowView.findViewById(R.id.txtSupplyQtyWaterData);
        TextView ret_qty = (TextView) rowView.findViewById(R.id.txtReturnQtyWaterData);
        TextView deposit = (TextView) rowView.findViewById(R.id.txtDepositWaterData);
        TextView rate = (TextView) rowView.findViewById(R.id.txtRateWaterData);
        TextView tr_no = (TextView) rowView.findViewById(R.id.txtTruckNoData);
        TextView driver = (TextView) rowView.findViewById(R.id.txtDriverData);
        TextView plan = (TextView) rowView.findViewById(R.id.txtPlanData);
        TextView Remarks_water = (TextView) rowView.findViewById(R.id.txtRemarksData);
        // All nine fields read the same position, so entry i of each array must describe the same
        // record.
        date.setText(supply_date[position]);
        sup_qty.setText(supplyQtyWeek[position]);
        ret_qty.setText(returnQtyWeek[position]);
        deposit.setText(depositWeek[position]);
        rate.setText(rateWeek[position]);
        tr_no.setText(Truck_No[position]);
        driver.setText(emp_name[position]);
        plan.setText(plan_name[position]);
        Remarks_water.setText(Remarks[position]);

        return rowView;
    }
}
