/*
 * Builds a fixed nine-row form for a sale listing, where the list data supplies only the row
 * titles and each row position picks one of the views stacked in a single item layout: pick rows,
 * numeric or phone fields, a multi-line description and a valuation panel. All entered values live
 * in departSaleModel; text fields copy their text into it only when they lose focus, and every
 * bind reads the model back, so a rebind after notifyDataSetChanged shows the stored values. Pick
 * rows hand their position to the registered DepartCarItemInterface, while a text field gaining
 * focus reports -1. The position of the last focused field and the chosen valuation tab are kept
 * in fields so rebinding can restore them. setEvalPrice decides whether the valuation panel shows
 * and whether the price field enforces an upper limit.
 */
package obbetix.com.cn.depart;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.EvalPriceView;
import obbetix.model.DepartSaleModel;
import obbetix.model.EmployeeInfo;
import obbetix.model.EvalPrice;
import obbetix.util.DialogUtil;
import obbetix.util.UserTool;

/**
 * Extends SimpleBaseAdapter by supplying the item layout and filling the holder's views per row;
 * data must hold String titles, one per row position from 0 to 8.
 */
class DepartSaleAdapter extends SimpleBaseAdapter {

    /**
     * Row kinds passed to setTitle, whose switch maps TYPE_SELECT, TYPE_EDIT, TYPE_LONGTEXT and
     * TYPE_EVAL to the container it shows while hiding the others.
     */
    private static final int TYPE_SELECT = 0,
            TYPE_EDIT = 1,
            TYPE_SWITCH = 2,
            TYPE_LONGTEXT = 3,
            TYPE_EVAL = 4;

    /**
     * Optional callback; null is allowed, since every call site checks it first.
     */
    private DepartCarItemInterface departCarItemInterface;
    /**
     * Valuation result; null, or a status other than "1", means no valuation: the eval row stays
     * hidden and the price field accepts any number.
     */
    private EvalPrice evalPrice;
    /**
     * Position of the text field that last gained focus, used to request focus again after a
     * rebind. Its initial 0 is a pick row, which never requests focus, so no field takes focus on
     * the first bind.
     */
    private int selectedTextViewPosition;
    /**
     * Tab last chosen in the valuation view, restored with performSelect each time that row is
     * bound.
     */
    private int selectedTab = 0;

    public void setDepartCarItemInterface(DepartCarItemInterface departCarItemInterface) {
        this.departCarItemInterface = departCarItemInterface;
    }

    /**
     * Callback for row taps: it receives the tapped pick row's position, or -1 when a text field
     * gains focus.
     */
    public interface DepartCarItemInterface {
        void onItemSelect(int position);
    }

    /**
     * Holds every value the form edits; it is public so the host can read it and set the pick-row
     * values, which appear on the next bind.
     */
    public DepartSaleModel departSaleModel = new DepartSaleModel();

    public DepartSaleAdapter(Context context, List data) {
        super(context, data);

        // Presets a default city, and fills the contact phone, dealer and inputer from the
        // signed-in employee's info so these need no input; the phone can still be changed in row
        // 8.
        departSaleModel.setCityId(440600);
        departSaleModel.setCityName("佛山");
        EmployeeInfo employeeInfo = UserTool.getUserInfo(context);
        departSaleModel.setLinkPhone(employeeInfo.getMobilePhone());
        departSaleModel.setDealerId(employeeInfo.getDealerId());
        departSaleModel.setInputer(employeeInfo.getUserId());

    }

    /**
     * Replacing the valuation redraws all rows, since it changes both the eval row's visibility
     * and the bottom style of the price row.
     */
    public void setEvalPrice(EvalPrice evalPrice) {
        this.evalPrice = evalPrice;
        notifyDataSetChanged();
    }
    public EvalPrice getEvalPrice() {
        return evalPrice;
    }

    @Override
    public int getItemResource() {
        return R.layout.departcar_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        // Titles come from data by position; the switch below fixes each row's kind, unit and
        // bottom style by position alone, and positions past 8 leave the holder's views untouched.
        String cellTitle = (String) data.get(position);
        switch (position){
            case 0:
                setTitle(position, cellTitle, 0, holder, false,null,null,null);
                break;
            case 1:
                setTitle(position, cellTitle, 0, holder, false,null,"佛山",null);
                break;
            case 2:
                setTitle(position, cellTitle, 1, holder, false,null,null,"万公里");
                break;
            case 3:
                setTitle(position, cellTitle, 0, holder, false,null,null,null);
                break;
            case 4:
                setTitle(position, cellTitle, 0, holder, false,null,null,null);
                break;
            case 5:
                // With a valuation of status "1" the price row gets the bottom style, because the
                // valuation panel below it becomes visible.
                if (evalPrice == null || !evalPrice.getStatus().equals("1")) {
                    setTitle(position, cellTitle, 1, holder, false,null,null,"万元");
                } else {

                    setTitle(position, cellTitle, 1, holder, true,null,null,"万元");
                }

                break;
            case 6:
                // Row 6 always uses the bottom style; whether it shows at all is decided inside
                // setTitle from evalPrice.
                setTitle(position, cellTitle, 4, holder, true,null,null,null);
                break;
            case 7:
                setTitle(position, cellTitle, 3, holder, false,null,null,null);
                break;
            case 8:
                setTitle(position, cellTitle, 1, holder, true,null,null,null);
                break;
        }

        // The holder's views were changed in place, so the same convertView is returned.
        return convertView;
    }

    /**
     * Shows the container matching type and fills it for the given row; hintWorld, labelWorld and
     * unit may be null, and isBottom swaps the thin divider for the bottom-line block. Listeners
     * are set anew on each bind and capture this row's position.
     */
    private void setTitle(final int position,
                          String title,
                          final int type,
                          ViewHolder holder,
                          final boolean isBottom,
                          String hintWorld,
                          String labelWorld,
                          String unit) {
        LinearLayout select = (LinearLayout) holder.getView(R.id.departcar_listitem_type_select);
        LinearLayout edit = (LinearLayout) holder.getView(R.id.departcar_listitem_type_edit);
        LinearLayout swith = (LinearLayout) holder.getView(R.id.departcar_listitem_type_switch);
        LinearLayout longtext = (LinearLayout) holder.getView(R.id.departcar_listitem_type_longtext);
        LinearLayout eval = (LinearLayout) holder.getView(R.id.departcar_listitem_type_eval);

        switch (type) {
            case TYPE_SELECT: //选择type
                select.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.GONE);
                eval.setVisibility(View.GONE);

                TextView titlte = (TextView) select.findViewById(R.id.departcar_listitem_title);
                titlte.setText(title);

                TextView label = (TextView) select.findViewById(R.id.departcar_listitem_label);
                label.setText(labelWorld);

                View line = select.findViewById(R.id.departcar_item_line_s1);
                LinearLayout bottomLine = (LinearLayout) select.findViewById(R.id.departcar_item_bottom_line_l1);
                if (isBottom) {
                    bottomLine.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                    line.setVisibility(View.VISIBLE);
                }
                select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing focus stores the text of the field being edited before the rows rebind.
                        View focused = v.getRootView().findFocus();
                        if (focused != null) {
                            focused.clearFocus();
                        }
                        if (departCarItemInterface != null) {
                            departCarItemInterface.onItemSelect(position);
                        }

                    }
                });
                // Every pick row used here (0, 1, 3 and 4) replaces the labelWorld text with the
                // model's value, so row 1 shows the model's city name, which the constructor
                // presets.
                if (position == 0) {
                    label.setText(departSaleModel.getSerialName());
                }else if (position == 1){
                    label.setText(departSaleModel.getCityName());
                }else if (position == 3) {
                    label.setText(departSaleModel.getRegistrationDate());
                }else if(position == 4){
                    label.setText(departSaleModel.getEmissionStandard());
                }
                break;
            case TYPE_EDIT: //输入type
                select.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.GONE);
                eval.setVisibility(View.GONE);

                final TextView title1 = (TextView) edit.findViewById(R.id.departcar_listitem_title2);
                title1.setText(title);

                final EditText edittext = (EditText) edit.findViewById(R.id.departcar_listitem_edittext);
                // Nulls become empty strings before they reach the views.
                if (hintWorld == null) {
                    hintWorld = "";
                }
                if (labelWorld == null) {
                    labelWorld = "";
                }
                if (unit == null) {
                    unit = "";
                }
                edittext.setHint(hintWorld);
                edittext.setText(labelWorld);

                // A zero in the model is shown as an empty field rather than "0.0"; for example a
                // mileage of 12.5 is shown as "12.5".
                if (position == 2 ) {
                    if (departSaleModel.getDrivingMileage() == 0) {
                        edittext.setText("");
                    }else {
                    edittext.setText(Float.toString(departSaleModel.getDrivingMileage()));
                    }
                } else if (position == 5) {
                    if (departSaleModel.getSalePrice() == 0) {
                        edittext.setText("");
                    }else {
                        edittext.setText(departSaleModel.getSalePrice() + "");
                    }
                } else if (position == 8) {
                    edittext.setText(departSaleModel.getLinkPhone());
                }

                edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editText = (EditText) v;

                        // Gaining focus records this row so a later rebind can refocus it, and
                        // sends -1 rather than a position to the callback.
                        if (hasFocus) {
                            selectedTextViewPosition = position;
                            if (departCarItemInterface != null) {
                                departCarItemInterface.onItemSelect(-1);
                            }
                        } else {
                            String text = editText.getText().toString();
                            // Values reach the model only when focus leaves the field. Empty or
                            // non-numeric text makes parseFloat throw, and the catch resets the
                            // value to 0, which is shown as an empty field.
                            try {
                                if (position == 2) {
                                    departSaleModel.setDrivingMileage(Float.parseFloat(text));
                                } else if (position == 5) {
                                    // With a valuation of status "1" and at least one price entry,
                                    // the entered price must not exceed the first entry's dealer
                                    // low sold price. For example, with 8.0 there, typing 9 shows
                                    // the dialog while typing 7 is stored as 7.0; with no entries
                                    // the price is stored unchecked.
                                    if (evalPrice != null) {
                                        if (evalPrice.getStatus().equals("1")) {
                                            if (!evalPrice.getEval_prices().isEmpty() && evalPrice.getEval_prices().get(0).getDealer_low_sold_price() < Float.parseFloat(text)) {
                                                // Until the dialog's button is pressed the model
                                                // keeps its previous price; the button then resets
                                                // it to 0 and redraws, which empties the field.
                                                DialogUtil.showDialog(context, "抱歉,您的批发价超出市场估值范围,请调整再填写.", "确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        departSaleModel.setSalePrice(0);
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                departSaleModel.setSalePrice(Float.parseFloat(text));
                                            }
                                        } else {
                                            departSaleModel.setSalePrice(Float.parseFloat(text));
                                        }
                                    } else {
                                        departSaleModel.setSalePrice(Float.parseFloat(text));
                                    }

                                } else if (position == 8) {
                                    // The phone is stored exactly as typed, with no check.
                                    departSaleModel.setLinkPhone(text);
                                }
                            } catch (Exception e) {
                                // invalid input clears the value
                                if (position == 2) {
                                    departSaleModel.setDrivingMileage(0);
                                } else if (position == 5) {
                                    departSaleModel.setSalePrice(0);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Rows 2, 5 and 8 get the phone keypad, suited to numbers; every other edit row
                // gets the plain text keyboard.
                if (position == 2 || position == 5 || position == 8) {
                    edittext.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // Restores focus to the field the user was in, since notifyDataSetChanged rebinds
                // the rows and the view that held focus may be reused for another row.
                if (position == selectedTextViewPosition) {
                    edittext.requestFocus();
                    Log.i("focus", "request focus");
                }

                TextView labelUnit = (TextView) edit.findViewById(R.id.departcar_listitem_unit);
                labelUnit.setText(unit);

                View line2 = edit.findViewById(R.id.departcar_item_line_s2);
                LinearLayout bottomLine2 = (LinearLayout) edit.findViewById(R.id.departcar_item_bottom_line_l2);
                if (isBottom) {
                    bottomLine2.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                    View line3 = bottomLine2.findViewById(R.id.departcar_item_bottom_line2);
                    // Row 8 hides the inner line of its bottom block, while other bottom-style
                    // edit rows, such as row 5, keep it.
                    if (position == 8) {
                        line3.setVisibility(View.GONE);
                    } else {
                        line3.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomLine2.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                }


                break;
            case TYPE_LONGTEXT:// 输入多行type
                select.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.VISIBLE);
                eval.setVisibility(View.GONE);
                TextView title4 = (TextView) longtext.findViewById(R.id.departcar_listitem_title4);
                title4.setText(title);
                EditText longtext1 = (EditText) longtext.findViewById(R.id.departcar_listitem_longtext);
                if (labelWorld == null) {
                    labelWorld = "";
                }
                if (hintWorld == null) {
                    hintWorld = "";
                }
                longtext1.setHint(hintWorld);
                longtext1.setText(labelWorld);
                // The model's description replaces labelWorld, so the text reflects the model
                // while the hint stays as given.
                longtext1.setText(departSaleModel.getDescription());
                // Unlike the single-line fields, the description is saved as plain text on focus
                // loss with no parsing, and gaining focus does not call the callback.
                longtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            selectedTextViewPosition = position;
                        } else {
                            EditText editText = (EditText) v;
                            String text = editText.getText().toString();
                            departSaleModel.setDescription(text);

                        }
                    }
                });

                // While a finger is down, the parent is asked not to intercept touches so the
                // multi-line field can scroll its own text instead of the list scrolling;
                // ACTION_UP hands touches back. Returning false lets the field handle the event as
                // usual.
                longtext1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction()){
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        return false;
                    }
                });
                longtext1.setInputType(InputType.TYPE_CLASS_TEXT);
                // The multi-line flag together with setSingleLine(false) lets the field wrap and
                // accept new lines.
                longtext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                longtext1.setSingleLine(false);

                if (position == selectedTextViewPosition) {
                    longtext1.requestFocus();
                }
                break;
            case TYPE_EVAL://估价type
                select.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.GONE);

                // The panel shows only for status "1"; otherwise the row stays blank because all
                // five containers are hidden.
                if (evalPrice == null || !evalPrice.getStatus().equals("1")) {
                    eval.setVisibility(View.GONE);
                } else {
                    eval.setVisibility(View.VISIBLE);
                    EvalPriceView view = (EvalPriceView) eval.findViewById(R.id.depart_list_itme_evalprice);
                    // performSelect restores the tab stored in selectedTab, because the view may
                    // be rebound or reused; the listener keeps that field current.
                    view.performSelect(selectedTab);
                    view.setListener(new EvalPriceView.EvalTabChangeListener() {
                        @Override
                        public void onEvalTabChange(int tab) {
                            selectedTab = tab;
                        }
                    });
                    // The valuation is handed to the view after the tab is restored and the
                    // listener set.
                    view.setEvalPrice(evalPrice);
                }
                break;
        }
    }
}
