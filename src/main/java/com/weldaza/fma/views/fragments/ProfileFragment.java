/*
 * Builds the member card from the session's current client and gym info when the view is created.
 * The client's photo, name and id fill the card, and the gym info, when present, supplies the
 * studio title and the barcode format. createBarcode turns the id into a black-and-white bitmap
 * sized from dimension resources. When the id cannot be encoded in that format, the barcode view
 * is hidden rather than left empty. The client is read without a null check, so a logged-in
 * session is required.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelor.network.auth.AuthRequestManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.views.widgets.CircleImageView;
import com.weldaza.myfirstgym.R;

import logging.core.Logger;

/**
 * The logged-in member's card: photo, name, studio and member id, the id also as a barcode in the
 * studio's barcode type (CODE_39 without settings).
 */
public class ProfileFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_card, container, false);
        GymSessionManager session = GymSessionManager.getInstance();
        // The client is used unchecked below, while info may be null and falls back field by
        // field.
        Client client = session.getClient();
        GymInfo info = session.getGymInfo();

        CircleImageView photo = (CircleImageView) view.findViewById(R.id.profile_pic);
        photo.setFillColorResource(R.color.menuPrimaryText);
        photo.setBorderColorResource(R.color.menuPrimaryText);
        photo.setDefaultImageResId(R.drawable.staff_profile);
        // The default staff_profile drawable is shown until the image loads, or if loading fails.
        photo.setImageUrl(client.getPhotoURL(), AuthRequestManager.getInstance().getImageLoader());

        ((TextView) view.findViewById(R.id.client_name)).setText(client.getFirstName() + " " + client.getLastName());
        ((TextView) view.findViewById(R.id.member_card_studio)).setText(
                info != null && info.getContact() != null ? info.getContact().getTitle() : "");
        ((TextView) view.findViewById(R.id.member_card_id)).setText(getString(R.string.member_card_id, client.getId()));

        // No gym info, or gym info without settings, gives CODE_39.
        BarcodeFormat format = info != null && info.getSettings() != null
                ? info.getSettings().getBarcodeType() : BarcodeFormat.CODE_39;
        ImageView barcodeView = (ImageView) view.findViewById(R.id.member_card_barcode);
        Bitmap barcode = createBarcode(client.getId(), format,
                getResources().getDimensionPixelSize(R.dimen.member_card_barcode_width),
                getResources().getDimensionPixelSize(R.dimen.member_card_barcode_height));
        // A null bitmap means encoding failed, so the view is removed from the layout and leaves
        // no blank space.
        if (barcode != null) {
            barcodeView.setImageBitmap(barcode);
        } else {
            barcodeView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The id drawn black on white; EAN ids are zero-padded to the digits before the check digit,
     * which the writer adds. Null when the id cannot be written in the format.
     */
    private static Bitmap createBarcode(String id, BarcodeFormat format, int width, int height) {
        String code = id;
        // Example: id "123" as EAN_8 becomes "0000123", seven digits, and the writer appends the
        // eighth, the check digit. Ids already that long or longer are left as they are, and the
        // writer decides whether it accepts them.
        if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8) {
            int digits = format == BarcodeFormat.EAN_13 ? 12 : 7;
            StringBuilder padded = new StringBuilder(id);
            while (padded.length() < digits) {
                padded.insert(0, '0');
            }
            code = padded.toString();
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, width, height);
            // Pixels are stored row by row: pixel (x, y) goes to index y * width + x, so in a
            // matrix 3 wide, (1, 2) lands at index 7.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.error("Member id %1$s cannot be written as %2$s", id, format);
            return null;
        }
    }
}
