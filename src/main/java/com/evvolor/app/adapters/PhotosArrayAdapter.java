/*
 * Lists the photos of a print order, one row each with a preview, a paper size label, a copy count
 * and buttons to remove, resize, set the quantity or edit. All rows share one listener instance
 * per action: getView stores the row position in each button's tag, and the listener reads it back
 * to find the Photo in the list. Each change updates the Photo or list in memory and in the
 * database, through a DatabaseHandler opened and closed for that one click, and the rows are then
 * redrawn with notifyDataSetChanged.
 */
package com.evvolor.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.activities.PhotoEditorActivity;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;
import com.evvolor.app.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosArrayAdapter extends ArrayAdapter<Photo> {

    private final Activity context;
    /**
     * The same list object is passed to ArrayAdapter's constructor, so removing from it here
     * changes what the adapter counts and shows.
     */
    private final List<Photo> list;

    private LayoutInflater l_Inflater;

    Typeface robotoRegularFont;

    public PhotosArrayAdapter(Activity context, ArrayList<Photo> list) {
        super(context, R.layout.list_item_photos, list);

        l_Inflater = LayoutInflater.from(context);

        this.context = context;
        this.list = list;

        // The font is loaded from assets once per adapter and reused for every row's size label.
        robotoRegularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    private final View.OnClickListener removeButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EasyTracker.getTracker().sendEvent("ui_action", "button_clicked", "delete_photo_from_list", null);
            // The tag holds the position written by the latest getView for this row, so after a
            // removal the redraw re-tags the rows that shifted up: removing position 1 of 3 makes
            // the old position 2 become 1.
            int position = (Integer) view.getTag();
            DatabaseHandler dbHandler = new DatabaseHandler(context);
            // The photo is deleted from the database by its ID before it leaves the list; in the
            // opposite order, list.get(position) would return a different photo.
            dbHandler.deletePhoto(list.get(position).getID());
            dbHandler.close();

            list.remove(position);

            notifyDataSetChanged();
        }
    };

    private final View.OnClickListener setPhotoSizeOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Final so that each paper-size handler below updates the photo whose row opened the
            // dialog.
            final int position = (Integer) view.getTag();

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_photo_size);

            ImageButton fourBySixButton = (ImageButton)dialog.findViewById(R.id.photoSize4x6);
            ImageButton fourByFourButton = (ImageButton)dialog.findViewById(R.id.photoSize4x4);
            ImageButton fiveBySevenButton = (ImageButton)dialog.findViewById(R.id.photoSize5x7);
            ImageButton fiveByFiveButton = (ImageButton)dialog.findViewById(R.id.photoSize5x5);
            ImageButton eightByTenButton = (ImageButton)dialog.findViewById(R.id.photoSize8x10);
            ImageButton eightByEightButton = (ImageButton)dialog.findViewById(R.id.photoSize8x8);

            View option8x8 = dialog.findViewById(R.id.option8x8);
            // The 8x8 choice is offered only when AbstractMainApplication.isEurope returns false.
            if (AbstractMainApplication.isEurope()) {
                option8x8.setVisibility(View.GONE);
            } else {
                option8x8.setVisibility(View.VISIBLE);
            }

            // Each of the six size buttons follows the same steps with its own Photo size
            // constant: set it on the Photo, persist it with updatePhoto, redraw the rows, then
            // close the dialog.
            fourBySixButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM4X6);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });

            fourByFourButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM4x4);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });

            fiveBySevenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM5X7);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });

            fiveByFiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM5x5);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });


            eightByTenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM8X10);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });


            eightByEightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    photo.setPaperSize(Photo.DIM8x8);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();

                    dialog.dismiss();
                }
            });

            dialog.show();

            notifyDataSetChanged();
        }
    };

    private final View.OnClickListener setPhotoQuantityOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EasyTracker.getTracker().sendEvent("ui_action", "button_clicked", "set_photo_quantity", null);
            // The position and the clicked view are made final so that the item callback below,
            // which runs after this method has returned, can still use them.
            final int position = (Integer) view.getTag();
            final View v = view;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Number of Copies");
            builder.setItems(R.array.photoQuantity, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the 0-based index of the chosen item, and the dialog items come
                    // from this same photoQuantity array, so the label always matches the choice.
                    String[] photoQuantityArray = context.getResources().getStringArray(R.array.photoQuantity);

                    // Assumes the quantity button sits directly inside a LinearLayout;
                    // findViewById on that parent then reaches this row's own button.
                    LinearLayout parent = (LinearLayout) v.getParent();

                    TextView button = (TextView)parent.findViewById(R.id.photoQuantityButton);

                    button.setText(photoQuantityArray[which]);

                    DatabaseHandler dbHandler = new DatabaseHandler(context);

                    Photo photo = list.get(position);
                    // The quantity is one more than the chosen index, so the third item (which =
                    // 2) stores 3 copies.
                    photo.setQuantity(which+1);

                    dbHandler.updatePhoto(photo);
                    dbHandler.close();

                    notifyDataSetChanged();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener editPhotoOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            EasyTracker.getInstance().sendEvent("ui_action", "button_clicked", "edit_photo");
            Intent intent = new Intent(context, PhotoEditorActivity.class);
            int position = (Integer)v.getTag();
            // Only the row position is passed; PhotoEditorActivity receives it under the
            // "selection" key.
            intent.putExtra("selection", position);
            context.startActivity(intent);
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows get their child views and the shared listeners once; recycled rows keep both,
        // and only their tags and content change below.
        if (convertView == null) {

            convertView = l_Inflater.inflate(R.layout.list_item_photos, null);
            holder = new ViewHolder();

            holder.removeButton = (ImageButton)convertView.findViewById(R.id.removeButton);
            holder.removeButton.setOnClickListener(removeButtonOnClickListener);

            holder.photoSizeButton = (ImageButton)convertView.findViewById(R.id.photoSizeButton);
            holder.photoSizeButton.setOnClickListener(setPhotoSizeOnClickListener);

            holder.photoQuantityButton = (TextView)convertView.findViewById(R.id.photoQuantityButton);
            holder.photoQuantityButton.setOnClickListener(setPhotoQuantityOnClickListener);

            holder.sizeTextView = (TextView)convertView.findViewById(R.id.photosListPrintSize);

            holder.itemImage = (ImageView)convertView.findViewById(R.id.image);

            holder.editPhotoView = convertView.findViewById(R.id.editPhoto);
            holder.editPhotoView.setOnClickListener(editPhotoOnClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are refreshed on every call because a recycled row may now show a different
        // position than when its listeners were attached.
        holder.removeButton.setTag(position);
        holder.photoSizeButton.setTag(position);
        holder.photoQuantityButton.setTag(position);
        holder.sizeTextView.setTag(position);
        holder.editPhotoView.setTag(position);

        String[] photoSizeArray = context.getResources().getStringArray(R.array.photoSizes);

        Photo photo = this.list.get(position);

        // Paper sizes start at 1 while the label array starts at 0: a size of 3 selects index 2,
        // and any size past the end of the array falls back to the last label. The paper size must
        // be at least 1 for the index to be valid.
        holder.sizeTextView.setText(photoSizeArray[Math.min(photo.getPaperSize()-1, photoSizeArray.length-1)]);
        holder.photoQuantityButton.setText(String.valueOf(photo.getQuantity()));

        ImageUtils imageUtil = new ImageUtils();

        // The preview source is chosen in order: the transformed file first, then the stored
        // thumbnail path, then the device file.
        if (photo.getTransformedImageFile() != null) {
            int dimension = (int)context.getResources().getDimension(R.dimen.item_list_photo_size);
            // Picasso loads the file off the UI thread and scales it to fit a square of the
            // item_list_photo_size dimension without cropping.
            Picasso.with(context)
                    .load(new File(photo.getTransformedImageFile()))
                    .resize(dimension, dimension)
                    .centerInside()
                    .into(holder.itemImage);
        } else if (photo.getThumbnailData() != null) {
            String photoUri = photo.getThumbnailData();
            // Unlike the Picasso branch, this decodes the whole file at full size on the calling
            // thread.
            holder.itemImage.setImageBitmap(BitmapFactory.decodeFile(photoUri));
        } else {
            String photoUri = photo.getDeviceFileName();
            holder.itemImage.setImageBitmap(imageUtil.alignBitmap(photoUri));
        }

        // The font is applied on every call, including for recycled rows.
        holder.sizeTextView.setTypeface(robotoRegularFont);

        return convertView;
    }

    static class ViewHolder {
        ImageButton removeButton;
        ImageView itemImage;
        ImageButton photoSizeButton;
        TextView photoQuantityButton;
        View editPhotoView;
        TextView sizeTextView;
    }
}
