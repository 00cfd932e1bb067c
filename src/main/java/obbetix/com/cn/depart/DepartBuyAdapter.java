/*
 * Binds a fixed four-row form for posting a car purchase request. Each row's position chooses one
 * of the child layouts in the shared item view, and every row reads from and writes into the
 * single DepartBuyModel held in departBuyModel. Text rows copy their text into the model only when
 * they lose focus. selectedTextViewPosition remembers which text row last gained focus, so that
 * row asks for focus again when the list rebinds. Select rows show values from the model; on a tap
 * they clear the current focus, then pass their position to the DepartCarItemInterface listener,
 * which the owner uses to open a picker.
 */
package obbetix.com.cn.depart;

import android.content.Context;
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
import obbetix.model.DepartBuyModel;
import obbetix.model.EmployeeInfo;
import obbetix.util.UserTool;

class DepartBuyAdapter extends SimpleBaseAdapter
{
    /**
     * Public so the owner can read it for validation and posting, and replace it when editing an
     * existing entry; rows bind from whichever instance is held here at bind time.
     */
    public DepartBuyModel departBuyModel = new DepartBuyModel();
    /**
     * Optional; select-row taps do nothing while it is null.
     */
    private DepartCarItemInterface departCarItemInterface;

    /**
     * Row kinds passed to setTitle; TYPE_SELECT, TYPE_EDIT and TYPE_LONGTEXT each show exactly one
     * of the four child layouts and hide the others.
     */
    private static final int TYPE_SELECT = 0 ;          //选择
    private static final int TYPE_EDIT = 1;             //可编辑
    private static final int TYPE_SWITCH = 2;           //switch
    private static final int TYPE_LONGTEXT = 3;         //长文本


    public void setDepartCarItemInterface(DepartCarItemInterface departCarItemInterface)
    {
        this.departCarItemInterface = departCarItemInterface;
    }


    /**
     * Seeds the model before any row binds. It sets a fixed default city id and name, and takes
     * the phone, dealer id and inputer from the logged-in user's info, so the phone row starts
     * filled. data is expected to hold the row titles as Strings.
     */
    public DepartBuyAdapter(Context context, List data) {
        super(context, data);

        departBuyModel.setCityId(440600);
        departBuyModel.setCityName("佛山");

        EmployeeInfo info = UserTool.getUserInfo(context);
        departBuyModel.setLinkPhone(info.getMobilePhone());
        departBuyModel.setDealerId(info.getDealerId());
        departBuyModel.setInputer(info.getUserId());
    }

    @Override
    public int getItemResource() {
        return R.layout.departcar_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
        // The position, not the title, decides the row kind. Position 0 is the car select row, 1
        // the city select row, 2 the long description, and 3 the phone field, the only row drawn
        // with the bottom border. Positions past 3 are not filled in.
        String title = (String) data.get(position);

        switch (position)
        {
            case 0 :
                setTitle(position, title, TYPE_SELECT, holder, false, null,null, null);
                break;
                case 1 :
                    // This default label is overwritten at the end of setTitle's select branch by
                    // the model's city name.
                    setTitle(position, title, TYPE_SELECT, holder, false, null, "佛山", null);
                break;
                case 2 :
                    setTitle(position, title, TYPE_LONGTEXT, holder, false, null, null, null);
                break;
                case 3:
                    setTitle(position, title, TYPE_EDIT, holder, true, null, null, null);

            break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Position of the text row that last gained focus. It starts at 0, which is a select row, so
     * no field asks for focus on the first bind. After the user taps the phone field it holds 3,
     * and each rebind of row 3 calls requestFocus so the field keeps focus across
     * notifyDataSetChanged.
     */
    private int selectedTextViewPosition;

    /**
     * Shows the layout for type and fills it; hintText, defaultValue and unitStr may be null and
     * are treated as empty in the text branches. Item views are recycled, so each branch sets
     * again every visibility and listener it uses instead of relying on the view's earlier state.
     */
    private void setTitle(final int position, String title, int type, SimpleBaseAdapter.ViewHolder holder, boolean isBottom, String hintText, String defaultValue, String unitStr)
    {
        LinearLayout select = (LinearLayout) holder.getView(R.id.departcar_listitem_type_select);
        LinearLayout edit = (LinearLayout) holder.getView(R.id.departcar_listitem_type_edit);
        LinearLayout swith = (LinearLayout) holder.getView(R.id.departcar_listitem_type_switch);
        LinearLayout longtext = (LinearLayout) holder.getView(R.id.departcar_listitem_type_longtext);

        switch (type)
        {
            case TYPE_EDIT :

                select.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.GONE);

                TextView tvTitle = (TextView) edit.findViewById(R.id.departcar_listitem_title2);
                tvTitle.setText(title);


                EditText et = (EditText) edit.findViewById(R.id.departcar_listitem_edittext);
                //手机输入.
                hintText = hintText == null ? "" : hintText;
                defaultValue = defaultValue == null ? "" : defaultValue;
                unitStr = unitStr == null ? "" : unitStr;

                et.setHint(hintText);
                et.setText(defaultValue);

                // For the phone row, the model value replaces the default, so text typed earlier
                // and saved on focus loss survives a rebind.
                if (position == 3)
                {
                    et.setText(departBuyModel.getLinkPhone());
                }

                // A new listener replaces any left by the view's previous binding, so the captured
                // position is always the row being bound now.
                et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editText = (EditText) v;

                        if (hasFocus)
                        {
                            selectedTextViewPosition = position;
                        }else
                        {
                            // Saving on blur is the only path from this field into the model; the
                            // confirm button and the select rows clear focus first to trigger it.
                            String value = editText.getText().toString();
                            try {
                                if (position == 3)
                                {
                                    departBuyModel.setLinkPhone(value);
                                }


                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // Phone keyboard for row 3; any other edit row gets plain text input.
                if (position == 3)
                {
                    //手机输入
                    et.setInputType(InputType.TYPE_CLASS_PHONE);
                }else
                    et.setInputType(InputType.TYPE_CLASS_TEXT);

                // Restores focus after a rebind; see selectedTextViewPosition.
                if (position == selectedTextViewPosition)
                {
                    et.requestFocus();
                    Log.i("focus", "request focus");
                }

                TextView unit = (TextView) edit.findViewById(R.id.departcar_listitem_unit);
                unit.setText(unitStr);

                View line = edit.findViewById(R.id.departcar_item_line_s2);
                LinearLayout bottomLine = (LinearLayout) edit.findViewById(R.id.departcar_item_bottom_line_l2);
                // isBottom swaps the inner separator for the bottom border block. Within that
                // block the extra line is hidden for row 3 and shown for any other bottom edit
                // row.
                if (isBottom)
                {
                    bottomLine.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    View line2 = bottomLine.findViewById(R.id.departcar_item_bottom_line2);
                    if (position == 3)
                    {
                        line2.setVisibility(View.GONE);
                    }else
                    {
                        line2.setVisibility(View.VISIBLE);
                    }
                }else
                {
                    bottomLine.setVisibility(View.GONE);
                    line.setVisibility(View.VISIBLE);
                }

                break;
            case TYPE_LONGTEXT:

                select.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.VISIBLE);

                TextView tvTitle2 = (TextView) longtext.findViewById(R.id.departcar_listitem_title4);
                tvTitle2.setText(title);

                EditText et2 = (EditText) longtext.findViewById(R.id.departcar_listitem_longtext);

                hintText = hintText == null ? "" : hintText;
                defaultValue = defaultValue == null ? "" : defaultValue;

                et2.setHint(hintText);
                et2.setText(defaultValue);

                // The model's description overwrites defaultValue, so after a rebind the field
                // shows what was saved on its last focus loss.
                et2.setText(departBuyModel.getDescription());

                et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                        {
                            selectedTextViewPosition = position;
                        }else
                        {
                            EditText editText = (EditText) v;
                            String value = editText.getText().toString();
                            // The text is stored exactly as typed; its length is checked only when
                            // posting.
                            departBuyModel.setDescription(value);
                        }
                    }
                });

                //scroll view
                et2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // While a finger is on this multi-line field, the parent is told not to
                        // intercept touches, so vertical drags scroll the text instead of the
                        // list. Lifting the finger (ACTION_UP) hands scrolling back. Returning
                        // false lets the EditText still handle the event itself.
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        switch (event.getAction()){
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        return false;
                    }
                });


                et2.setInputType(InputType.TYPE_CLASS_TEXT);
                et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // Multi-line input with single-line mode off, so long descriptions wrap inside the
                // field.
                et2.setSingleLine(false);

                if (position == selectedTextViewPosition)
                {
                    et2.requestFocus();
                }

                break;
            case TYPE_SELECT :

                select.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                swith.setVisibility(View.GONE);
                longtext.setVisibility(View.GONE);

                TextView tvTitle3 = (TextView) select.findViewById(R.id.departcar_listitem_title);
                tvTitle3.setText(title);

                final TextView tvLabel =  (TextView) select.findViewById(R.id.departcar_listitem_label);
                // The label first shows defaultValue (null for row 0); for rows 0 and 1 it is then
                // overwritten below from the model.
                tvLabel.setText(defaultValue);

                View line2 = select.findViewById(R.id.departcar_item_line_s1);
                LinearLayout bottomLine2 = (LinearLayout) select.findViewById(R.id.departcar_item_bottom_line_l1);
                if (isBottom)
                {
                    bottomLine2.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                }else
                {
                    bottomLine2.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                }

                select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing focus stores the text of the field being edited before the rows rebind.
                        View focused = v.getRootView().findFocus();
                        if (focused != null)
                        {
                            focused.clearFocus();
                        }

                        // Focus is cleared before the callback, so the model already holds any
                        // typed text when the owner opens a picker. Because the listener is reset
                        // on every bind, the position passed is the bound row's.
                        if (departCarItemInterface != null)
                        {
                            departCarItemInterface.onItemSelect(position);
                        }
                    }
                });

                // Row 0 shows the car title set by the brand picker and row 1 the city name, so
                // the labels follow the model after each notifyDataSetChanged.
                if (position == 0)
                {
                    tvLabel.setText(departBuyModel.getCarTitle());
                }else
                {
                    if (position == 1)
                    {
                        tvLabel.setText(departBuyModel.getCityName());
                    }
                }

                break;
            default:
                break;
        }


    }

    /**
     * Implemented by the owner to react to a select-row tap, given that row's position (0 or 1 in
     * this form).
     */
    public interface DepartCarItemInterface
    {
        void onItemSelect(int position);
    }

}
