/*
 * Drives a fixed form of 23 rows (positions 0 to 22) that edits a single CarSourceComplex held in
 * carSourceComplex. getItemView maps each position to one of five row kinds and passes it to
 * setTitle. setTitle shows the matching sub-layout of the shared item view, hides the others, and
 * fills it from carSourceComplex. Typed text is stored when a field loses focus, switch taps go
 * through onClick, and select taps go out through DepartCarItemInterface. selectedTextViewPosition
 * and selectedTab survive notifyDataSetChanged, so after a rebind the focused field and the
 * evaluation tab come back.
 */
package obbetix.com.cn.depart;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.EvalPriceView;
import obbetix.model.CarSourceComplex;
import obbetix.model.EmployeeInfo;
import obbetix.model.EvalPrice;
import obbetix.util.DialogUtil;
import obbetix.util.UserTool;

/**
 * Also serves as the click listener for every switch button, which it tells apart by the position
 * stored in the button's tag.
 */
class DepartCarAdapter extends SimpleBaseAdapter implements View.OnClickListener {


	/**
	 * Row kinds passed to setTitle; each one names one of the five LinearLayouts in
	 * departcar_list_item, and only that layout is made visible.
	 */
	private static final int TYPE_SELECT = 0;
	private static final int TYPE_EDIT = 1;
	private static final int TYPE_SWITCH = 2;
	private static final int TYPE_LONGTEXT = 3;
	private static final int TYPE_EVAL = 4;
	/**
	 * Public and replaceable through setCarSourceComplex; every row reads its displayed value from
	 * this object and writes edits back into it.
	 */
	public CarSourceComplex carSourceComplex = new CarSourceComplex();
	private DepartCarItemInterface departCarItemInterface;

	/**
	 * Defaults set here match the labels given in getItemView, so a fresh form shows the same
	 * values it would submit: the three "是" switches, express "0", the city id with its name, car
	 * use and car condition. Contact, dealer and inputer fields are copied from the logged-in
	 * user's EmployeeInfo.
	 */
	public DepartCarAdapter(Context context, List datas) {
		super(context, datas);
		carSourceComplex.setIsOriginal("是");//是否原版车
		carSourceComplex.setIsMaintenance("是");//是否4S保养
		carSourceComplex.setIsCertificate("是");
		carSourceComplex.setIsExpress("0");//急售
		carSourceComplex.setCityId(440600);//车辆所在城市
		carSourceComplex.setCityName("佛山");
		carSourceComplex.setCarUse("非运营");//车辆用途
		carSourceComplex.setCarCondition("无事故");
		// default contact data comes from the logged-in user
		EmployeeInfo employeeInfo = UserTool.getUserInfo(context);
		carSourceComplex.setLinkMan(employeeInfo.getLinkMan());
		carSourceComplex.setLinkPhone(employeeInfo.getMobilePhone());
		carSourceComplex.setDealerId(employeeInfo.getDealerId());
		carSourceComplex.setInputer(employeeInfo.getUserId());
	}

	/**
	 * Stays null until setEvalPrice is called; a status of "1" is the only case that shows the
	 * evaluation row, draws a bottom line under row 17, and limits the wholesale price.
	 */
	private EvalPrice evalPrice;

	/**
	 * Rebinds every row because both row 17 and row 18 depend on this value.
	 */
	public void setEvalPrice(EvalPrice evalPrice) {
		this.evalPrice = evalPrice;
		notifyDataSetChanged();
	}

	public EvalPrice getEvalPrice() {
		return this.evalPrice;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep showing the old object's
	 * values until the next rebind.
	 */
	public void setCarSourceComplex(CarSourceComplex carSourceComplex) {
		this.carSourceComplex = carSourceComplex;

	}

	/**
	 * The listener receives the position of a tapped select row, or -1 when a single-line edit
	 * field gains focus.
	 */
	public void setDepartCarItemInterface(DepartCarItemInterface itemSelectListen) {
		this.departCarItemInterface = itemSelectListen;

	}

	@Override
	public int getItemResource() {
		return R.layout.departcar_list_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		// data must hold Strings in this exact order of 23 titles, because behavior is chosen by
		// position alone; positions above 22 hit default and are left unbound. convertView comes
		// back unchanged, since setTitle changes the holder's views in place.
		String string = (String) data.get(position);
		switch (position) {
			case 0:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 1:
				setTitle(position, string, TYPE_SELECT, holder, false, null, "佛山", null);
				break;
			case 2:
				setTitle(position, string, TYPE_EDIT, holder, false, null, null, "万公里");
				break;
			case 3:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 4:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 5:
				setTitle(position, string, TYPE_SWITCH, holder, true, null, "是", null);
				break;
			case 6:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 7:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 8:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 9:
				setTitle(position, string, TYPE_SELECT, holder, true, null, null, null);
				break;
			case 10:
				setTitle(position, string, TYPE_SELECT, holder, false, null, "非运营", null);
				break;
			case 11:
				setTitle(position, string, TYPE_SELECT, holder, false, null, "无事故", null);
				break;
			case 12:
				setTitle(position, string, TYPE_SELECT, holder, false, null, null, null);
				break;
			case 13:
				setTitle(position, string, TYPE_SWITCH, holder, false, null, "是", null);
				break;
			case 14:
				setTitle(position, string, TYPE_SWITCH, holder, true, null, "是", null);
				break;
			case 15:
				setTitle(position, string, TYPE_EDIT, holder, false, null, null, "万元");
				break;
			case 16:
				// express switch, hidden while editing
				setTitle(position, string, TYPE_SWITCH, holder, false, null, "0", null);
				break;
			case 17:
				// wholesale price; bottom line when an evaluation is shown below
				if (evalPrice != null && evalPrice.getStatus().equals("1")) {
					setTitle(position, string, TYPE_EDIT, holder, true, null, null, "万元");
				} else {
					setTitle(position, string, TYPE_EDIT, holder, false, null, null, "万元");
				}
				break;
			case 18:
				/**
				 * evaluation view, only visible when an evaluation is available
				 */
				setTitle(position, string, TYPE_EVAL, holder, true, null, null, null);
				break;
			case 19:
				setTitle(position, string, TYPE_LONGTEXT, holder, false, null, null, null);
				break;
			case 20:
				setTitle(position, string, TYPE_EDIT, holder, false, "非必填", null, null);
				break;
			case 21:
				setTitle(position, string, TYPE_EDIT, holder, false, null, null, null);
				break;
			case 22:
				setTitle(position, string, TYPE_EDIT, holder, true, null, null, null);
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * isBottom swaps the plain separator for the bottom-line block. hintText, label and unitStr
	 * are defaults that the stored value on carSourceComplex replaces for most rows. Listeners are
	 * set again on every bind because recycled views must capture the current position.
	 */
	private void setTitle(final int position, final String title, int type, ViewHolder holder, boolean isBottom, String hintText, String label, String unitStr) {
		final LinearLayout select = (LinearLayout) holder.getView(R.id.departcar_listitem_type_select);
		final LinearLayout edit = (LinearLayout) holder.getView(R.id.departcar_listitem_type_edit);
		final LinearLayout swith = (LinearLayout) holder.getView(R.id.departcar_listitem_type_switch);
		final LinearLayout longtext = (LinearLayout) holder.getView(R.id.departcar_listitem_type_longtext);
		final LinearLayout eval = (LinearLayout) holder.getView(R.id.departcar_listitem_type_eval);

		switch (type) {
			case TYPE_EDIT:
				/**
				 * single-line input; the value is written back when focus is lost
				 */
				select.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				swith.setVisibility(View.GONE);
				longtext.setVisibility(View.GONE);
				eval.setVisibility(View.GONE);
				TextView edittitle = (TextView) edit.findViewById(R.id.departcar_listitem_title2);
				edittitle.setText(title);
				EditText input = (EditText) edit.findViewById(R.id.departcar_listitem_edittext);
				// Null parameters become empty strings here, so the hint, text and unit views are
				// always given a string.
				if (hintText == null) {
					hintText = "";
				}
				if (label == null) {
					label = "";
				}
				if (unitStr == null) {
					unitStr = "";
				}
				input.setHint(hintText);
				input.setText(label);

				// Numeric prices of 0 show as an empty field, and any other value shows as its
				// float text. For example, a sale price of 12.5 shows "12.5".
				if (position == 2) {
					input.setText(carSourceComplex.getDrivingMileage());
				} else if (position == 15) {
					if (carSourceComplex.getSalePrice() == 0f) {
						input.setText("");
					} else {
						input.setText(carSourceComplex.getSalePrice() + "");
					}
				} else if (position == 17) {
					if (carSourceComplex.getWholesalePrice() == 0f) {
						input.setText("");
					} else {
						input.setText(carSourceComplex.getWholesalePrice() + "");
					}
				} else if (position == 20) {
					input.setText(carSourceComplex.getSellingPoint());
				} else if (position == 21) {
					input.setText(carSourceComplex.getLinkMan());
				} else if (position == 22) {
					input.setText(carSourceComplex.getLinkPhone());
				}

				// On focus gain, the position is recorded so a later rebind can give focus back to
				// this row, and the listener is told -1 so no select row stays active. On focus
				// loss, the text is parsed into the field that matches the position.
				input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						if (hasFocus) {
							selectedTextViewPosition = position;
							if (departCarItemInterface != null) {
								departCarItemInterface.onItemSelect(-1);
							}
						} else {
							String string = editText.getText().toString();
							// Float.parseFloat throws on empty or non-numeric text. The catch then
							// resets that price to 0, which is shown as an empty field.
							try {
								if (position == 2) {
									carSourceComplex.setDrivingMileage(string);
								} else if (position == 15) {
									carSourceComplex.setSalePrice(Float.parseFloat(string));
								} else if (position == 17) {
									// the wholesale price may not exceed the evaluated dealer low price
									if (evalPrice != null) {
										if (evalPrice.getStatus().equals("1")) {
											// Only the first entry of eval_prices sets the limit.
											// For example, with a dealer low price of 10.0,
											// entering "12" opens the dialog and leaves the old
											// wholesale price in place until OK sets it to 0 and
											// rebinds, while entering "8" is stored directly.
											Float value = (float) evalPrice.getEval_prices().get(0).getDealer_low_sold_price();
											if (value < Float.parseFloat(string)) {
												DialogUtil.showDialog(context, "抱歉,您的批发价超出市场估值范围,请调整再填写.", "确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														carSourceComplex.setWholesalePrice(0f);
														notifyDataSetChanged();
													}
												});
											} else {
												carSourceComplex.setWholesalePrice(Float.parseFloat(string));
											}
										} else {
											carSourceComplex.setWholesalePrice(Float.parseFloat(string));
										}
									} else {
										carSourceComplex.setWholesalePrice(Float.parseFloat(string));
									}
								} else if (position == 20) {
									carSourceComplex.setSellingPoint(string);
								} else if (position == 21) {
									carSourceComplex.setLinkMan(string);
								} else if (position == 22) {
									carSourceComplex.setLinkPhone(string);
								}
							} catch (Exception e) {
								// invalid numbers clear the price
								if (position == 15) {
									carSourceComplex.setSalePrice(0f);
								} else if (position == 17) {
									carSourceComplex.setWholesalePrice(0f);
								}
								notifyDataSetChanged();
							}
						}
					}
				});

				// Mileage, both prices and the phone row get the phone keyboard class; the prices
				// are still parsed on focus loss, so the catch below handles text that is not a
				// number.
				if (position == 2 || position == 15 || position == 17 || position == 22) {
					input.setInputType(InputType.TYPE_CLASS_PHONE);
				} else {
					input.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				// Places the cursor after the last character of whatever text the stored value
				// left in the field.
				input.setSelection(input.getText().toString().length());
				/**
				 * restore focus to the field that was last being edited
				 */
				if (position == selectedTextViewPosition && selectedTextViewPosition > -1) {
					input.requestFocus();
					Log.i("focus", "request focus");
				}
				TextView unit = (TextView) edit.findViewById(R.id.departcar_listitem_unit);
				unit.setText(unitStr);
				// Row 22 is the only bottom edit row whose inner line is hidden; the other edit
				// rows bound with isBottom true keep it.
				View edit_s2 = edit.findViewById(R.id.departcar_item_line_s2);
				LinearLayout edit_l2 = (LinearLayout) edit.findViewById(R.id.departcar_item_bottom_line_l2);
				if (isBottom) {
					edit_l2.setVisibility(View.VISIBLE);
					edit_s2.setVisibility(View.GONE);
					View edit_line2 = edit_l2.findViewById(R.id.departcar_item_bottom_line2);
					if (position == 22) {
						edit_line2.setVisibility(View.GONE);
					} else {
						edit_line2.setVisibility(View.VISIBLE);
					}
				} else {
					edit_l2.setVisibility(View.GONE);
					edit_s2.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_SELECT:
				/**
				 * selectable item; the click is passed to the item interface
				 * and the label shows the current value
				 */
				select.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
				swith.setVisibility(View.GONE);
				longtext.setVisibility(View.GONE);
				eval.setVisibility(View.GONE);
				TextView selecttitle = (TextView) select.findViewById(R.id.departcar_listitem_title);
				selecttitle.setText(title);
				TextView selectlabel = (TextView) select.findViewById(R.id.departcar_listitem_label);
				selectlabel.setText(label);

				View select_s1 = select.findViewById(R.id.departcar_item_line_s1);
				LinearLayout select_l1 = (LinearLayout) select.findViewById(R.id.departcar_item_bottom_line_l1);
				if (isBottom) {
					select_l1.setVisibility(View.VISIBLE);
					select_s1.setVisibility(View.GONE);
				} else {
					select_l1.setVisibility(View.GONE);
					select_s1.setVisibility(View.VISIBLE);
				}
				// Clearing focus first runs the edit field's focus-loss handler, so the typed
				// value reaches carSourceComplex before the selection flow starts.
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
				/*
				 * show the current value of the item
				 */
				if (position == 0) {
					selectlabel.setText(carSourceComplex.getCarTitle());
				} else if (position == 1) {
					selectlabel.setText(carSourceComplex.getCityName());
				} else if (position == 3) {
					selectlabel.setText(carSourceComplex.getCarColor());
				} else if (position == 4) {
					selectlabel.setText(carSourceComplex.getUpholsteryColor());
				} else if (position == 6) {
					// The three date rows show at most the first seven characters; a ten-character
					// stored value is cut to its first seven.
					if (carSourceComplex.getRegisteDate().length() > 7) {
						selectlabel.setText(carSourceComplex.getRegisteDate().substring(0, 7));
					} else {
						selectlabel.setText(carSourceComplex.getRegisteDate());
					}
				} else if (position == 7) {
					if (carSourceComplex.getVerificationDate().length() > 7) {
						selectlabel.setText(carSourceComplex.getVerificationDate().substring(0, 7));
					} else {
						selectlabel.setText(carSourceComplex.getVerificationDate());
					}
				} else if (position == 8) {
					if (carSourceComplex.getSALIDate().length() > 7) {
						selectlabel.setText(carSourceComplex.getSALIDate().substring(0, 7));
					} else {
						selectlabel.setText(carSourceComplex.getSALIDate());
					}
				} else if (position == 9) {
					// The tax row holds an int year, and 0 stands for unset, so it shows an empty
					// label.
					int year = carSourceComplex.getTaxDate();
					String taxDate = (year == 0) ? "" : year + "";
					selectlabel.setText(taxDate);
				} else if (position == 10) {
					selectlabel.setText(carSourceComplex.getCarUse());
				} else if (position == 11) {
					selectlabel.setText(carSourceComplex.getCarCondition());
				} else if (position == 12) {
					selectlabel.setText(carSourceComplex.getEmissionStandard());
				}
				break;
			case TYPE_SWITCH:
				select.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				swith.setVisibility(View.VISIBLE);
				longtext.setVisibility(View.GONE);
				eval.setVisibility(View.GONE);
				TextView switchtitle = (TextView) swith.findViewById(R.id.departcar_listitem_title3);
				switchtitle.setText(title);
				View swith_s3 = swith.findViewById(R.id.departcar_item_line_s3);
				LinearLayout swith_l3 = (LinearLayout) swith.findViewById(R.id.departcar_item_bottom_line_l3);
				if (isBottom) {
					swith_l3.setVisibility(View.VISIBLE);
					swith_s3.setVisibility(View.GONE);
				} else {
					swith_l3.setVisibility(View.GONE);
					swith_s3.setVisibility(View.VISIBLE);
				}

				// The tag carries the position that onClick uses to pick which carSourceComplex
				// field to toggle.
				Button switchBtn = (Button) swith.findViewById(R.id.departcar_item_switchbutton);
				switchBtn.setOnClickListener(this);
				switchBtn.setTag(position);

				/**
				 * the default value "0" or 否 means not selected
				 */
				if (label.equals("0") || label.equals("否")) {
					switchBtn.setSelected(false);
				} else {
					switchBtn.setSelected(true);
				}
				/**
				 * the stored value of the item overrides the default
				 */
				switch (position) {
					case 5:
						switchBtn.setSelected(carSourceComplex.getIsOriginal().equals("是") ? true : false);
						break;
					case 13:
						switchBtn.setSelected(carSourceComplex.getIsMaintenance().equals("是") ? true : false);
						break;
					case 14:
						switchBtn.setSelected(carSourceComplex.getIsCertificate().equals("是") ? true : false);
						break;
					case 16:
						switchBtn.setSelected(carSourceComplex.getIsExpress().equals("1") ? true : false);
						// isEdit comes from setIsEdit and applies to the express row only, hiding
						// its whole switch layout.
						if (isEdit) {
							swith.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
				break;
			case TYPE_LONGTEXT:
				select.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				swith.setVisibility(View.GONE);
				longtext.setVisibility(View.VISIBLE);
				eval.setVisibility(View.GONE);
				TextView longtexttitle = (TextView) longtext.findViewById(R.id.departcar_listitem_title4);
				longtexttitle.setText(title);
				EditText longTextedit = (EditText) longtext.findViewById(R.id.departcar_listitem_longtext);
				if (label == null) {
					label = "";
				}
				if (hintText == null) {
					hintText = "";
				}
				longTextedit.setHint(hintText);
				longTextedit.setText(label);
				// The stored description always replaces the label set on the line above.
				longTextedit.setText(carSourceComplex.getDescription());
				// Unlike the single-line rows, this field writes back on focus loss without
				// telling DepartCarItemInterface when it gains focus.
				longTextedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							selectedTextViewPosition = position;
						} else {
							EditText editText = (EditText) v;
							String string = editText.getText().toString();
							carSourceComplex.setDescription(string);
						}
					}
				});
				longTextedit.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// let the text field scroll instead of the list while touched
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
							default:
								break;
						}
						// Returning false lets the EditText still handle the touch for cursor
						// placement and scrolling.
						return false;
					}
				});


				longTextedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				longTextedit.setSingleLine(false);

				// Same focus restore as the single-line rows, so the description keeps focus
				// across rebinds.
				if (position == selectedTextViewPosition && selectedTextViewPosition > -1) {
					longTextedit.requestFocus();
				}
				break;
			case TYPE_EVAL:
				select.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				swith.setVisibility(View.GONE);
				longtext.setVisibility(View.GONE);
				if (evalPrice != null && evalPrice.getStatus().equals("1")) {
					eval.setVisibility(View.VISIBLE);

					EvalPriceView evalPriceView = (EvalPriceView) eval.findViewById(R.id.depart_list_itme_evalprice);
					// Re-selects the tab recorded in selectedTab, and the listener records each
					// later tab change, so a rebind from setEvalPrice or any other notify keeps
					// the user's tab.
					evalPriceView.performSelect(selectedTab);
					evalPriceView.setListener(new EvalPriceView.EvalTabChangeListener() {
						@Override
						public void onEvalTabChange(int tab) {
							selectedTab = tab;
						}
					});

					evalPriceView.setEvalPrice(evalPrice);
				} else {
					eval.setVisibility(View.GONE);
				}
			default:
				break;
		}
	}


	/**
	 * Starts at 0, which is a select row, so no field requests focus until an edit row first gains
	 * focus. The value is only ever overwritten on focus gain and never cleared, so each rebind
	 * gives focus back to the last field that had it.
	 */
	private int selectedTextViewPosition;

	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
		int position = (Integer) v.getTag();
		switch (position) {
			case 5:
				carSourceComplex.setIsOriginal(v.isSelected() ? "是" : "否");
				break;
			case 13:
				carSourceComplex.setIsMaintenance(v.isSelected() ? "是" : "否");
				break;
			case 14:
				carSourceComplex.setIsCertificate(v.isSelected() ? "是" : "否");
				break;
			case 16:
				carSourceComplex.setIsExpress(v.isSelected() ? "1" : "0");
				if (v.isSelected()) {
					DialogUtil.showDialog(context, "注:急批车请如实填写批发价.", "确定", null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A key listener that accepts only the ten digits and the decimal point.
	 */
	private class NumberKeyLis extends NumberKeyListener {
		@Override
		public int getInputType() {
			return 0;
		}

		@Override
		protected char[] getAcceptedChars() {
			char[] c = {
					'1',
					'2',
					'3',
					'4',
					'5',
					'6',
					'7',
					'8',
					'9',
					'0',
					'.'};
			return c;
		}
	}

	/**
	 * Takes effect on the next bind only; no rebind is triggered here.
	 */
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	private boolean isEdit;

	/**
	 * onItemSelect receives a select-row position, or -1 when an edit field takes focus.
	 */
	public interface DepartCarItemInterface {
		void onItemSelect(int parentIndex);
	}

	/**
	 * Index of the evaluation tab to show; it starts on the first tab and is updated by the
	 * EvalPriceView listener.
	 */
	private int selectedTab = 0;
}
