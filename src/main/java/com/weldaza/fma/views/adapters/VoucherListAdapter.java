/*
 * Shows vouchers in a recycler list, binding title, location, code, short-format expiry date,
 * status and fine print, and styling each row as used or unused. Each voucher's barcode uses the
 * format from the gym settings, or CODE_39 when there are none, and its code is padded for EAN
 * formats. It is encoded with ZXing on a background thread and posted back to the row's ImageView.
 * The padded code is stored in the view's tag, so a result that arrives after the view was rebound
 * is dropped. Finished bitmaps go into an LruCache keyed by padded code and sized in kilobytes to
 * one eighth of the maximum heap, so later binds of the same code render at once.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.myfirstgym.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DateFormat;
import java.util.List;

/**
 * Adapter for vouchers.
 *
 */
public class VoucherListAdapter extends SectionedRecyclerAdapter<PKVVoucher> {

    /**
     * A short date style for the default locale; it is used only in bindItemViewHolder.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int itemViewType, View view) {
        // Every item view type gets a VoucherViewHolder, whatever itemViewType is.
        return createHolder(itemViewType, view);
    }

    private LruCache<String, Bitmap> bitmapCache;

    public VoucherListAdapter(Context context, List<PKVVoucher> vouchers) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, vouchers, null);

        // Example: a 256 MB maximum heap is 262144 KB, which gives a cache capacity of 32768 KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int maxCacheSizeKb = cacheSizeKb / 8;

        // configure cache with appropriate size and sizing function
        bitmapCache = new LruCache<String, Bitmap>(maxCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Reports size in kilobytes to match the capacity's unit; a 600×200 ARGB_8888
                // bitmap is 480000 bytes, counted as 468.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    protected VoucherViewHolder createHolder(int type, View view) {
        return new VoucherViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        PKVVoucher voucher = (PKVVoucher) getItemAt(position);
        GymSessionManager sessionManager = GymSessionManager.getInstance();

        VoucherViewHolder vHolder = (VoucherViewHolder) holder;
        vHolder.titleView.setText(Html.fromHtml(voucher.getPerkTitle()));
        // With no gym info or no settings, the format falls back to CODE_39.
        GymSettings settings = sessionManager.getGymInfo() == null ? null :
                sessionManager.getGymInfo().getSettings();
        BarcodeFormat format = settings == null ? BarcodeFormat.CODE_39 :
                settings.getBarcodeType();

        vHolder.locationView.setText(voucher.getLocationName());
        vHolder.voucherIdView.setText(voucher.getVoucherCode());
        vHolder.expirationView.setText(dateFormat.format(voucher.getExpireDate()));
        vHolder.statusView.setText(voucher.getVoucherStatus());
        vHolder.finePrintView.setText(voucher.getFinePrint());

        // load barcode
        vHolder.loadingView.setVisibility(View.VISIBLE);
        // The spinner shows and the barcode hides until showBarcode swaps them, either at once on
        // a cache hit or later from the background result.
        vHolder.barcodeView.setVisibility(View.GONE);
        loadBarcode(voucher, vHolder.barcodeView, vHolder.loadingView, format);

        if (voucher.isUnused()) {
            applyUnusedStyle(vHolder);
        }
        else {
            applyUsedStyle(vHolder);
        }
    }

    private void setTextColors(VoucherViewHolder holder, int color) {
        holder.titleView.setTextColor(color);
        holder.locationView.setTextColor(color);
        holder.expirationView.setTextColor(color);
        holder.voucherIdView.setTextColor(color);
    }

    private void applyUnusedStyle(VoucherViewHolder holder) {
        // Index 1 of the compound drawables is the top drawable; mutate lets the color filter
        // change without affecting other views that share the drawable's state.
        Drawable statusIcon = holder.statusView.getCompoundDrawables()[1];

        if (statusIcon != null) {
            statusIcon.mutate();
            // Clears any tint left by applyUsedStyle when this view showed a used voucher before.
            statusIcon.clearColorFilter();
        }
        int textColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));
        setTextColors(holder, textColor);
    }

    private void applyUsedStyle(VoucherViewHolder holder) {
        Drawable statusIcon = holder.statusView.getCompoundDrawables()[1];
        if (statusIcon != null) {
            statusIcon.mutate();
            statusIcon
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.menuPrimaryText),
                            PorterDuff.Mode.SRC_ATOP);
        }

        int textColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        // Used vouchers share one dimmed color (alpha factor 0.75) for status and the other text
        // views, while unused ones keep the full color with a distinct status color.
        textColor = ColorUtils.withAlpha(textColor, 0.75f);
        holder.statusView.setTextColor(textColor);
        setTextColors(holder, textColor);
    }

    private String padBarcode(String voucherCode, BarcodeFormat format) {
        String code = voucherCode;
        switch (format) {
            // Example: "12345" becomes "0000000000000" plus "12345" (18 chars); substring(5) keeps
            // the last 13, giving "0000000012345". A code longer than 13 chars keeps only its last
            // 13.
            case EAN_13:
                // left-pad with zeros and keep the last 13 digits
                code = ("0000000000000" + code).substring(code.length()).substring(0, 13);
                break;
            // Example: "123" becomes "00000123"; other formats pass the code through unchanged.
            case EAN_8:
                // left-pad with zeros and keep the last 8 digits
                code = ("00000000" + code).substring(code.length()).substring(0, 8);
                break;
        }

        return code;
    }

    private void showBarcode(@NonNull ImageView barcodeView, @NonNull ProgressBar loadingView,
            Bitmap barcodeBitmap) {

        // Reverses the loading state that bindItemViewHolder sets, showing the image and hiding
        // the spinner.
        barcodeView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        barcodeView.setImageBitmap(barcodeBitmap);
    }

    private void loadBarcode(PKVVoucher voucher, ImageView barcodeView, ProgressBar loadingView,
            BarcodeFormat format) {

        final String code = padBarcode(voucher.getVoucherCode(), format);

        // attach the voucher num to the barcode's view so we can verify it hasn't been recycled
        barcodeView.setTag(code);
        // Clears the previous voucher's image so a recycled view never shows it while the new
        // barcode loads.
        barcodeView.setImageDrawable(null);

        // if exists in cache just render the barcode
        Bitmap barcodeBitmap = bitmapCache.get(code);
        // On a cache hit the barcode renders at once, without starting a thread.
        if(barcodeBitmap != null){
            showBarcode(barcodeView, loadingView, barcodeBitmap);

        }

        // else create and attach in background
        else{
            // Each cache miss starts its own thread. Only the post back to barcodeView touches
            // views or the cache; the encoding runs off the UI thread.
            new Thread(() -> {
                    final Resources res = getContext().getResources();

                    // generate barcode and set bitmap in view
                    final int vouchersBarHeight = (int) (res.getDimension(R
                            .dimen.perkville_voucher_barcode_height) * 0.9f);
                    // Both sides are 90% of their dimension resources; a 200 px height gives 180
                    // px.
                    final int vouchersBarWidth = (int) (res.getDimension(R
                            .dimen.perkville_voucher_barcode_width) * 0.9f);

                    final Writer codeWriter = new MultiFormatWriter();

                    try {
                        // ZXing throws WriterException or IllegalArgumentException for content the
                        // format can't encode, such as letters in an EAN code; the catch below
                        // handles both.
                        BitMatrix byteMatrix = codeWriter.encode(code, format,
                                vouchersBarWidth, vouchersBarHeight);

                        // Copies the matrix pixel by pixel, black for set modules and white
                        // otherwise, into a bitmap of the requested size.
                        final Bitmap finalBitmap = Bitmap.createBitmap(vouchersBarWidth,
                                vouchersBarHeight, Bitmap.Config.ARGB_8888);

                        for (int x = 0; x < vouchersBarWidth; ++x) {
                            for (int y = 0; y < vouchersBarHeight; ++y) {
                                finalBitmap.setPixel(x, y, byteMatrix.get(x, y) ? Color.BLACK :
                                        Color.WHITE);
                            }
                        }

                        // run on ui thread to verify correct bitmap is being placed
                        if(finalBitmap != null){
                            // Posting runs the check and view update on the UI thread, where the
                            // tag and the view can be read safely.
                            barcodeView.post(() -> {
                                // The check uses reference identity, so only the exact String
                                // tagged by this call passes. Any later bind of the view, even
                                // with an equal code, stores a new String and makes this result be
                                // dropped.
                                if (barcodeView.getTag() != code) {
                                    return;
                                }
                                showBarcode(barcodeView, loadingView, finalBitmap);
                                // A bitmap is cached only after it is shown, so results dropped by
                                // the tag check are not cached.
                                bitmapCache.put(code, finalBitmap);
                            });

                        }
                    }
                    catch (WriterException | IllegalArgumentException e) {
                        // On failure the spinner stays visible and the barcode stays hidden for
                        // this row.
                        e.printStackTrace();
                    }
            }).start();
        }
    }

    /**
     * Child lookups run once per inflated view and are then reused across every bind of that view.
     */
    private class VoucherViewHolder extends ItemViewHolder {
        TextView statusView;
        TextView titleView;
        TextView locationView;
        TextView expirationView;
        TextView voucherIdView;
        ImageView barcodeView;
        TextView finePrintView;
        ProgressBar loadingView;

        VoucherViewHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(R.id.voucher_status);
            titleView = (TextView) view.findViewById(R.id.voucher_title);
            locationView = (TextView) view.findViewById(R.id.voucher_location);
            expirationView = (TextView) view.findViewById(R.id.voucher_expiration_date);
            voucherIdView = (TextView) view.findViewById(R.id.voucher_id);
            barcodeView = (ImageView) view.findViewById(R.id.voucher_barcode);
            finePrintView = (TextView) view.findViewById(R.id.voucher_fine_print);
            loadingView = (ProgressBar) view.findViewById(R.id.voucher_loading);
        }
    }

    //==============================================================================================
    // Base Adapter Methods
    //==============================================================================================

    @Override
    protected int getItemLayoutId(int type) {
        // Every item uses the same voucher row layout, whatever the type.
        return R.layout.voucher_row;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        // Returning null gives the sections no footer text.
        return null;
    }
}
