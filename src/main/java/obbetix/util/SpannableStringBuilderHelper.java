/*
 * Collects text segments and the styling spans tied to each one, then builds a single
 * SpannableStringBuilder and puts it into a TextView. Each append() starts a new segment and sets
 * the range [mStart, mEnd). Every setXxxSpan() call after it attaches a span to that segment until
 * the next append. setText() applies all recorded spans, installs a link movement method when a
 * clickable span was added, and then resets the helper for reuse. The demo methods and the
 * hit-count and description formatters show how this is used.
 */
package obbetix.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import obbetix.com.cn.obbetix.R;
import obbetix.model.CarExpressWholeSale;

/**
 * 设置SpannableStringBuilder的工具类
 */
@SuppressWarnings("unused")
public class SpannableStringBuilderHelper {

    /**
     * With exclusive-inclusive spans, text inserted at a span's end is covered by it and text
     * inserted at its start is not.
     */
    private static final int SPAN_FLAGS = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;

    /**
     * Holds the plain text of all segments; spans are kept separately in mSpanBeanList until
     * setText().
     */
    private StringBuilder mStringBuilder;
    private List<SpanBean> mSpanBeanList;
    /**
     * Set by clickable and URL spans; without LinkMovementMethod, taps on those spans are not
     * delivered.
     */
    private boolean mNeedToSetMovementMethod;
    /**
     * Offsets of the most recently appended segment; both stay 0 until the first append and after
     * each setText().
     */
    private int mStart;
    private int mEnd;


    public SpannableStringBuilderHelper() {
        mStringBuilder = new StringBuilder();
        mSpanBeanList = new ArrayList<SpanBean>();
    }


    /**
     * Null or empty text is rejected, so every segment has a non-empty range; for example,
     * appending "ab" then "cde" gives ranges [0,2) and [2,5).
     */
    public void append(String text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("Can not append null or empty text.");
        }
        mStart = mStringBuilder.length();
        mEnd = mStart + text.length();
        mStringBuilder.append(text);
    }


    public void setSpan(Object span) {
        // mEnd is 0 only before any append or right after setText(), so a span with no segment to
        // cover is rejected.
        if (mEnd == 0 || mStart >= mEnd) {
            throw new IllegalStateException("Should call append() before setting Spans.");
        }
        // Several spans may be recorded for the same segment; they all share the current start and
        // end.
        mSpanBeanList.add(new SpanBean(span, mStart, mEnd, SPAN_FLAGS));
    }


    public void setForegroundColorSpan(int color) {
        setSpan(new ForegroundColorSpan(color));
    }

    public void setBackgroundColorSpan(int color) {
        setSpan(new BackgroundColorSpan(color));
    }


    /**
     * A ClickableSpan only responds to taps once the TextView has a movement method, so the flag
     * is raised here.
     */
    public void setClickableSpan(ClickableSpan clickableSpan) {
        setSpan(clickableSpan);
        mNeedToSetMovementMethod = true;
    }


    public void setStyleSpan(int typefaceStyle) {
        setSpan(new StyleSpan(typefaceStyle));
    }

    public void setTypefaceSpan(String typeface) {
        setSpan(new TypefaceSpan(typeface));
    }


    //size is in sp when dip is true, otherwise in px
    public void setAbsoluteSizeSpan(float size, boolean dip) {
        // AbsoluteSizeSpan takes whole pixels, so the converted value is truncated toward zero by
        // the int cast.
        int fontSize;
        if (dip) {
            final int defaultUnit = TypedValue.COMPLEX_UNIT_SP;
            // Converts sp to pixels using the system display metrics rather than a context's
            // metrics; at a scale factor of 2.0, 10 sp becomes 20 px.
            fontSize = (int) TypedValue.applyDimension(defaultUnit, size, Resources.getSystem().getDisplayMetrics());
        } else {
            fontSize = (int) size;
        }
        setSpan(new AbsoluteSizeSpan(fontSize));
    }


    public void setRelativeSizeSpan(float times) {
        setSpan(new RelativeSizeSpan(times));
    }


    public void setUnderLineSpan() {
        setSpan(new UnderlineSpan());
    }

    public void setStrikethroughSpan() {
        setSpan(new StrikethroughSpan());
    }

    public void setSuperscriptSpan() {
        setSpan(new SuperscriptSpan());
    }

    public void setSubscriptSpan() {
        setSpan(new SubscriptSpan());
    }


    public void setURLSpan(String url) {
        // URLSpan.onClick starts a view intent for the URL; catching ActivityNotFoundException
        // keeps a tap from crashing when no app handles the scheme, such as tel: on a device
        // without a dialer.
        URLSpan span = new URLSpan(url) {
            public void onClick(View widget) {
                try {
                    super.onClick(widget);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        };
        setSpan(span);
        mNeedToSetMovementMethod = true;
    }


    public void setMaskFilterSpan(MaskFilter filter) {
        setSpan(new MaskFilterSpan(filter));
    }


    public void setImageSpan(ImageSpan img) {
        setSpan(img);
    }


    /**
     * Call once the segments and spans are complete; afterwards the helper is empty and append()
     * must be called before any more spans are set.
     */
    public void setText(final TextView textView) {
        // Spans are applied to a fresh builder in the order they were recorded, so for overlapping
        // spans of the same kind the later one is drawn on top.
        final SpannableStringBuilder builder = new SpannableStringBuilder(mStringBuilder.toString());
        for (SpanBean bean : mSpanBeanList) {
            builder.setSpan(bean.span, bean.start, bean.end, bean.flags);
        }
        if (mNeedToSetMovementMethod) {
            // Both the movement method and the text are set in a posted runnable, so they take
            // effect on a later pass of the TextView's message queue rather than during this call.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(builder);
                }
            });
        } else {
            textView.setText(builder);
        }
        //初始化关键状态
        mStringBuilder = new StringBuilder();
        // The reset happens right away, even when setText is still pending in the posted runnable;
        // that runnable holds its own builder and is not affected.
        mSpanBeanList.clear();
        mNeedToSetMovementMethod = false;
        mStart = 0;
        mEnd = 0;
    }


    /**
     * Shows each supported span on one text at a text size of 20 sp, using a separate helper
     * instance, so this instance's own state is left untouched.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({ "ShowToast", "NewApi" })
    public void demo(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();

        helper.append("ForegroundColorSpan");
        helper.setForegroundColorSpan(-12263175);

        helper.append("BackgroundColorSpan");
        helper.setBackgroundColorSpan(-12263175);


        helper.append("ClickableSpan");
        final Context context = textView.getContext();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(context, "ClickableSpan", Toast.LENGTH_SHORT).show();
            }
        };
        helper.setClickableSpan(clickableSpan);


        helper.append("Typeface.BOLD");
        helper.setStyleSpan(android.graphics.Typeface.BOLD);

        helper.append("Typeface.ITALIC");
        helper.setStyleSpan(android.graphics.Typeface.ITALIC);

        helper.append("Typeface.BOLD_ITALIC");
        helper.setStyleSpan(android.graphics.Typeface.BOLD_ITALIC);

        helper.append("Typeface.NORMAL");
        helper.setStyleSpan(android.graphics.Typeface.NORMAL);


        helper.append("TypefaceSpan.monospace");
        helper.setTypefaceSpan("monospace");

        helper.append("TypefaceSpan.serif");
        helper.setTypefaceSpan("serif");

        helper.append("TypefaceSpan.sans-serif");
        helper.setTypefaceSpan("sans-serif");


        helper.append("AbsoluteSizeSpan/2");
        // With the text size of 20 sp, 10 and 40 sp render at half and double size, which the
        // segment labels describe.
        helper.setAbsoluteSizeSpan(10, true);

        helper.append("AbsoluteSizeSpan*2");
        helper.setAbsoluteSizeSpan(40, true);


        helper.append("RelativeSizeSpan/2");
        helper.setRelativeSizeSpan(0.5f);

        helper.append("RelativeSizeSpan*2");
        helper.setRelativeSizeSpan(2.0f);


        helper.append("UnderLineSpan");
        helper.setUnderLineSpan();


        helper.append("StrikethroughSpan");
        helper.setStrikethroughSpan();


        helper.append("SuperscriptSpan");
        helper.setSuperscriptSpan();


        helper.append("SubscriptSpan");
        helper.setSubscriptSpan();


        helper.append("URLSpan(tel:)");
        helper.setURLSpan("tel:12345678");

        helper.append("URLSpan(mailto:)");
        helper.setURLSpan("mailto:123@gmail.com");

        helper.append("URLSpan(http:)");
        helper.setURLSpan("http://www.google.com");

        helper.append("URLSpan(sms:)");
        helper.setURLSpan("sms:12345678");

        helper.append("URLSpan(mms:)");
        helper.setURLSpan("mms:12345678");

        helper.append("URLSpan(geo:)");
        helper.setURLSpan("geo:38.899533,-77.036476");


        helper.append("img1");
        helper.setImageSpan(new ImageSpan(context, android.R.drawable.btn_plus, ImageSpan.ALIGN_BASELINE));

        helper.append("img2");
        helper.setImageSpan(new ImageSpan(context, android.R.drawable.btn_minus, ImageSpan.ALIGN_BOTTOM));


        if (android.os.Build.VERSION.SDK_INT >= 11) {//mask filters need a software layer
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        helper.append("BlurMaskFilter");
        helper.setMaskFilterSpan(new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER));


        helper.append("EmbossMaskFilter");
        helper.setMaskFilterSpan(new EmbossMaskFilter(new float[] { 1, 1, 3 }, 1.5f, 8, 3f));


        // The clickable and URL segments above set the movement-method flag, so this text is
        // applied through textView.post().
        helper.setText(textView);
    }


    /**
     * 和demo()方法类似,直接在SpannableStringBuilder上按空格分段设置Span
     */
    @SuppressWarnings("null")
    private void demo2(final TextView textView) {
        // Builds spans by hand on a space-separated string, without the helper's segment tracking.
        String original = "BackgroundColorSpan ForegroundColorSpan ClickableSpan";
        String seperator = " ";
        String[] spans = original.split(seperator);
        SpannableStringBuilder builder = new SpannableStringBuilder(original);
        boolean needToSetMovementMethod = false;

        CharacterStyle charStyle = null;
        View.OnClickListener onClickListener;
        int start = 0;
        int end = 0;
        int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;//左边排除,右边包括
        int seperatorLength = seperator.length();
        for (int i = 0, j = spans.length; i < j; i++) {
            String span = spans[i];
            // Each word gets [start, end), and end then skips the separator; the three words get
            // ranges [0,19), [20,39) and [40,53).
            start = end;
            end += span.length();

            switch (i) {
                case 0:
                    charStyle = new BackgroundColorSpan(-12263175);
                    break;
                case 1:
                    charStyle = new ForegroundColorSpan(-12263175);
                    break;
                case 2:
                    needToSetMovementMethod = true;
                    onClickListener = new android.view.View.OnClickListener() {
                        @SuppressLint("ShowToast")
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(textView.getContext(), "ClickableSpan", Toast.LENGTH_SHORT).show();
                        }
                    };
                    final View.OnClickListener finalOnClickListener = onClickListener;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        public void onClick(View v) {
                            finalOnClickListener.onClick(v);
                        }
                    };
                    charStyle = clickableSpan;
                    break;
            }
            // charStyle is cleared after use, so an index with no case in the switch adds no span.
            if (charStyle != null) {
                builder.setSpan(charStyle, start, end, flag);
                charStyle = null;
            }
            end += seperatorLength;//跳过分隔符
        }

        // Only the third word turns on the movement method, because only it has a clickable span.
        if (needToSetMovementMethod) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(builder);
                }
            });
        } else {
            textView.setText(builder);
        }
    }


    /**
     *设置浏览量文本及其颜色
     */
    public void setHitText(TextView tv, int hits) {
        // Three colored segments: the label and the trailing unit use one color, and the count
        // uses another. For hits = 12 the middle segment is " 12".
        SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
        helper.append("浏览量:");
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.dark_gray));
        helper.append(" " + hits);
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.orange));
        helper.append("次");
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.dark_gray));
        helper.setText(tv);
    }

    /**
     *设置商品描述文本
     */
    public void setDescText(TextView tv, CarExpressWholeSale carExpressWholeSale){
        // The text is built as header (str3), price (str2), then description (str1), even though
        // the variables are declared out of that order.
        String str1,str3;
        String determinePro;

        //第三段
        if(carExpressWholeSale.getDescription()!=null&&!(carExpressWholeSale.getDescription().equals("(null)")))
            str1 = ", " + carExpressWholeSale.getDescription();
        else
            str1 = " ";

        //第一段
        determinePro=String.format("急批 %s, %s上牌, %s万公里, ",carExpressWholeSale.getSerialName(),carExpressWholeSale.getRegistrationDate(),carExpressWholeSale.getDrivingMileage());
        // The emission standard is added to the header only when it is non-null and non-empty. A
        // missing description becomes a single space, so the third append() never gets empty text,
        // which would throw.
        if(carExpressWholeSale.getEmissionStandard()!=null && carExpressWholeSale.getEmissionStandard().length()>0)
            str3=determinePro + carExpressWholeSale.getEmissionStandard()+", ";
        else
            str3= determinePro;

        //第二段
        String str2=String.format("【批发价格】%s万",carExpressWholeSale.getSalePrice());

        // The price segment is colored differently from the header and description segments on
        // either side of it.
        SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
        helper.append(str3);
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.dark_gray2));
        helper.append(str2);
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.red));
        helper.append(str1);
        helper.setForegroundColorSpan(tv.getContext().getResources().getColor(R.color.dark_gray2));
        helper.setText(tv);
    }

    /**
     * An immutable record of one pending span and the range and flags it will be applied with in
     * setText().
     */
    private static class SpanBean {
        private final Object span;
        private final int start;
        private final int end;
        private final int flags;


        private SpanBean(Object span, int start, int end, int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }

}
