/*
 * Shows a three-column grid of tattoo stickers for one tab and passes the tapped sticker back to
 * the calling screen. onCreateView picks where the list comes from: bundled drawables from
 * Resource_Class, plus id/url entries read from a JSON text file in app storage. When consent and
 * preloaded ads allow, onlineStickers mixes native ads into the grid; otherwise the plain offline
 * adapter is used. On a tap, a bundled image is decoded from resources, and a listed entry is
 * decoded from its saved PNG, or first fetched by DownloadImage and saved by saveDownloadedImage.
 * The bitmap then goes into the static Resource_Class.selectedsticker before the host's
 * "requestfrom" extra decides whether to finish with a result or start Select_Image_Activity.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.KprogressHUD.KProgressHUD;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.MyModel;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.UnifiedNativeAdViewHolder;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both adapters and DownloadImage are inner classes, so they read and write this fragment's fields
 * directly: myModels, storagepath, allnames, allpaths and tattotype are shared state between them.
 */
public class SelectStickerFragment extends Fragment {

    private RecyclerView recyclerview;
    /**
     * Tab title taken from Resource_Class.tab_titles. It selects the bundled image set, the JSON
     * array key, the storage subfolder and the analytics event names, so all four must agree for
     * one tab.
     */
    private String tattotype;
    private Bitmap myBitmap;
    /**
     * Parsed content of the text file. It is only read inside readFromFile.
     */
    private JSONObject json;
    private String textfilepath;
    /**
     * Listed stickers for this tab, in file order. Adapters address them after the bundled images,
     * so combined index = bundled count + index here. readFromFile replaces the list rather than
     * appending to it.
     */
    private ArrayList<MyModel> myModels = new ArrayList<>();
    /**
     * Folder where downloaded stickers are saved as "<id>.png" and later looked up by
     * getnamesandpaths.
     */
    private String storagepath;
    /**
     * allnames and allpaths are parallel lists: entry i of allnames is the file stem of the file
     * whose absolute path is entry i of allpaths.
     */
    private ArrayList<String> allnames;
    private ArrayList<String> allpaths;
    /**
     * Rows of the ad-mixed grid: an Integer for each sticker row, and an ad object at each ad
     * slot. Built by insertUnifiedAds or insertUnifiedAds2 and shared by reference with
     * RecyclerAdapterPhotosOnline.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Parallel to mRecyclerViewItems. It holds the combined sticker index for each sticker row and
     * 0 at ad rows, which the adapter never reads because ad rows take the ad branch.
     */
    private List<Object> mRecyclerViewItems_positions = new ArrayList<>();
    /**
     * Count of preloaded native ads, refreshed from SplashScreenActivity.mNativeAds in
     * onlineStickers. insertUnifiedAds uses it as the bound for picking a random ad.
     */
    private int NUMBER_OF_ADS = 0;
    /**
     * Spacing of ad slots: a row index i holds an ad when i % 22 == 3, so ads land at rows 3, 25,
     * 47 and so on.
     */
    private int ITEMS_PER_AD=22;
    private RecyclerAdapterPhotosOnline recyclerAdapterPhotosOnline;
    /**
     * Its consent status gates whether onlineStickers inserts any ads at all.
     */
    private MyApplication myApplication = MyApplication.getInstance();


    /**
     * Rebuilds both lists from scratch by listing storagepath. If the folder does not exist, both
     * lists stay empty, which callers treat as "nothing downloaded yet". Entries follow listFiles
     * order, which is not sorted.
     */
    private void getnamesandpaths() {
        allnames = new ArrayList<>();
        allpaths = new ArrayList<>();
        File dir = new File(storagepath);
        if (dir.isDirectory()) {
            for (File listFile : dir.listFiles()) {
                String fileName = listFile.getName();
                // The stem is the text before the first dot, so "rose.png" gives "rose" and
                // "a.b.png" gives "a". A saved "<id>.png" matches its id only when the id itself
                // has no dot.
                String stem = fileName.substring(0, fileName.indexOf("."));
                allnames.add(stem);
                allpaths.add(listFile.getAbsolutePath());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alltattoo_fragment, container, false);
        // Starts with a plain three-column grid. onlineStickers may swap in a manager with a span
        // lookup for full-width ad rows.
        recyclerview = rootView.findViewById(R.id.recyclerview_stickers);
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 3));


        Bundle args = getArguments();
        if (args != null) {
            // A missing "tabposition" falls back to tab 0. With no arguments at all, tattotype
            // keeps its prior value.
            int tabPosition = args.getInt("tabposition", 0);
            tattotype = Resource_Class.tab_titles[tabPosition];
        }

        // For example, tab "Rose" gives <filesDir>/Tattoo Name On My Photo Editor
        // Maker/.Downloads/Tattoos/Rose. It must be set before getnamesandpaths runs and before
        // any download is saved.
        storagepath = getContext().getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator + ".Downloads" + File.separator + "Tattoos" + File.separator + tattotype;

        getnamesandpaths();
        // A single file shared by all tabs; each tab reads its own array from it by title.
        textfilepath = getContext().getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator + ".Downloads" + File.separator + "TattooMaker.txt";

        File textFile = new File(textfilepath);
        // Three-way choice: the text file present means parse it, and readFromFile then picks
        // online or offline itself; no file but a network means ads with bundled stickers only;
        // otherwise bundled stickers only with no ads.
        if (textFile.exists()) {
            readFromFile(tattotype);
        } else if (Resource_Class.isNetworkAvailable(getContext())) {
            // readFromFile has not filled myModels on this path, so the count is in practice the
            // bundled image count.
            int count = Resource_Class.getstaticimages(tattotype).length + myModels.size();
            onlineStickers(count);
        } else {
            TattoosRecyclerAdapterOffline tattoosRecyclerAdapterOffline = new TattoosRecyclerAdapterOffline(Resource_Class.getstaticimages(tattotype));
            recyclerview.setAdapter(tattoosRecyclerAdapterOffline);
        }

        return rootView;
    }

    /**
     * The parameter carries the same tab title as the field. It reads the whole file, parses it,
     * fills myModels from the tab's array, then builds the grid. Any failure while parsing the
     * entries falls back to the offline adapter.
     */
    private void readFromFile(String tattotype) {

        File file = new File(textfilepath);

        StringBuilder text = new StringBuilder();

        try {
            // A read error is only logged. The partial or empty text then reaches the JSON parser
            // below.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // readLine drops line terminators, so a '\n' is put back after each line. JSON treats
            // it as whitespace.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonstring = text.toString();
        try {
            // On a parse error json keeps its earlier value. When that is null, the getJSONArray
            // call below throws and the catch shows the offline adapter.
            json = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Throws when the tab's key is missing, which also lands in the catch below.
            JSONArray jsonArray = json.getJSONArray(tattotype);
            // Entries parsed before a failure stay in this new list, and the offline adapter's
            // item count includes them.
            myModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                // Each array element must hold string fields "id" and "url". The id later names
                // the saved file, and the url is both shown in the grid and downloaded.
                String id = entry.getString("id");
                String myurl = entry.getString("url");

                MyModel model = new MyModel();
                model.setId(id);
                model.setUrl(myurl);
                myModels.add(model);
            }

            if (Resource_Class.isNetworkAvailable(getContext())) {
                // The count covers bundled images followed by every listed entry. onlineStickers
                // turns each of them into one sticker row.
                onlineStickers(Resource_Class.getstaticimages(tattotype).length + myModels.size());
            } else {
                TattoosRecyclerAdapterOffline tattoosRecyclerAdapterOffline = new TattoosRecyclerAdapterOffline(Resource_Class.getstaticimages(tattotype));
                recyclerview.setAdapter(tattoosRecyclerAdapterOffline);
            }

        } catch (Exception e) {
            // Any exception from the block above, including a null json, ends here with a grid
            // built from the same bundled images.
            TattoosRecyclerAdapterOffline tattoosRecyclerAdapterOffline = new TattoosRecyclerAdapterOffline(Resource_Class.getstaticimages(tattotype));
            recyclerview.setAdapter(tattoosRecyclerAdapterOffline);
        }

    }

    /**
     * Grid without ads. Rows are bundled drawables first, then myModels entries, so the row
     * position is itself the combined sticker index.
     */
    class TattoosRecyclerAdapterOffline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        DisplayMetrics displayMetrics;
        int[] staticImages;

        TattoosRecyclerAdapterOffline(int[] staticImages) {
            this.staticImages = staticImages;
            // Screen metrics are read once here and used to size every cell in MenuItemViewHolder.
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Rows below the bundled count show drawables. Later rows map into myModels: with 20
            // bundled images, position 23 shows myModels[3].
            if (position < staticImages.length) {
                Glide.with(getContext()).load(staticImages[position]).placeholder(R.drawable.placeholder).into(menuItemHolder.imageView);
            } else {
                int actualpos = position - staticImages.length;

                MyModel myModel = myModels.get(actualpos);
                Glide.with(getContext()).load(myModel.getUrl()).placeholder(R.drawable.placeholder).into(menuItemHolder.imageView);
            }

            // The listener captures this bind's position. Because it is set again on every bind, a
            // recycled view always carries its current row.
            menuItemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Launchpage.pushtofirebaseanalytics(getActivity(), tattotype + " Tattoo Clicked", tattotype + " Tattoo Clicked name", "Button");
                    // The host intent's extras must exist. "requestfrom" names which screen opened
                    // the picker and so how the choice is returned.
                    Bundle bundle = getActivity().getIntent().getExtras();
                    String requestfrom = bundle.getString("requestfrom");
                    if (position < staticImages.length) {
                        // The bitmap is decoded before any return path, so the receiving screen
                        // can use Resource_Class.selectedsticker as soon as it gets control.
                        Resource_Class.selectedsticker = BitmapFactory.decodeResource(getContext().getResources(), Resource_Class.getstaticimages(tattotype)[position]);

                        // With no "requestfrom", the sticker is still stored, but the picker stays
                        // open.
                        if (requestfrom != null) {
                            // "mainactivity", "mainoncreate" and "maintextactivity" all return
                            // RESULT_OK with the index and close this activity. Any other value
                            // matches no case and does nothing further.
                            switch (requestfrom) {
                                case "mainactivity": {
                                    Intent intent = new Intent();
                                    intent.putExtra("position", position);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                                break;

                                case "mainoncreate": {
                                    Intent intent = new Intent();
                                    intent.putExtra("position", position);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                                break;
                                // Unlike the other cases, this one starts Select_Image_Activity
                                // and leaves this activity open underneath it.
                                case "secondpage": {
                                    Intent intent = new Intent(getContext(), Select_Image_Activity.class);
                                    intent.putExtra("resultfrom", "tattoo");
                                    intent.putExtra("sticker", position);
                                    startActivity(intent);
                                }
                                break;

                                case "maintextactivity": {
                                    Intent intent = new Intent();
                                    intent.putExtra("position", position);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                                break;
                            }
                        }
                    } else {
                        // For listed entries, "position" and "sticker" carry the index into
                        // myModels rather than the combined index, under the same keys used for
                        // bundled indexes.
                        int actualpos = position - staticImages.length;

                        MyModel myModel = myModels.get(actualpos);

                        // The folder is rescanned on each tap, so a file saved by an earlier
                        // DownloadImage is found without rebuilding the grid.
                        getnamesandpaths();
                        if (allnames.size() > 0) {
                            // contains only checks membership. The loop then finds the matching
                            // index in allpaths and stops at the first match.
                            if (allnames.contains(myModel.getId())) {
                                for (int i = 0; i < allnames.size(); i++) {
                                    if (allnames.get(i).equals(myModel.getId())) {
                                        Resource_Class.selectedsticker = BitmapFactory.decodeFile(allpaths.get(i));
                                        if (requestfrom != null) {
                                            switch (requestfrom) {
                                                case "mainactivity": {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("position", actualpos);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                                break;
                                                case "mainoncreate": {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("position", actualpos);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                                break;

                                                case "secondpage": {
                                                    Intent intent = new Intent(getContext(), Select_Image_Activity.class);
                                                    intent.putExtra("resultfrom", "tattoo");
                                                    intent.putExtra("sticker", actualpos);
                                                    startActivity(intent);
                                                }
                                                break;

                                                case "maintextactivity": {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("position", actualpos);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // Not on disk yet: it is fetched only with a network. Without one,
                                // a toast is shown and nothing is selected.
                                if (Resource_Class.isNetworkAvailable(getContext())) {
                                    DownloadImage downloadImage = new DownloadImage(myModel.getUrl(), myModel.getId(), requestfrom, actualpos);
                                    downloadImage.execute();
                                } else {
                                    Toast.makeText(getContext(), "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An empty folder means no sticker has been saved, so the same
                            // fetch-or-toast rule applies.
                            if (Resource_Class.isNetworkAvailable(getContext())) {
                                DownloadImage downloadImage = new DownloadImage(myModel.getUrl(), myModel.getId(), requestfrom, actualpos);
                                downloadImage.execute();
                            } else {
                                Toast.makeText(getContext(), "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Recomputed from Resource_Class on each call, while onBindViewHolder indexes the
            // array captured in the constructor. Both refer to the same tab's image set.
            return Resource_Class.getstaticimages(tattotype).length + myModels.size();
        }

        private class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            MenuItemViewHolder(final View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                // Each cell is a square of screen width / 3.2: a 1080 px wide screen gives (int)
                // 337.5 = 337 px, so three cells fill 1011 px.
                imageView.getLayoutParams().height = (int) (displayMetrics.widthPixels / 3.2);
                imageView.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.2);
            }
        }
    }

    /**
     * Fetches one listed sticker off the main thread, saves it under its id, then returns it the
     * same way a tap on a saved sticker does. position is the index into myModels.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Bitmap> {
        String url, id, requestfrom;
        int position;
        /**
         * Created and shown in onPreExecute, and dismissed in onPostExecute. AsyncTask runs those
         * two in that order on the main thread.
         */
        KProgressHUD progressHud;

        public DownloadImage(String url, String id, String requestfrom, int position) {
            this.url = url;
            this.id = id;
            this.requestfrom = requestfrom;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The result goes into the fragment field myBitmap. If the fetch throws, the method
            // returns null, not the sticker of an earlier download.
            myBitmap = null;
            // openStream follows the URL with default settings. decodeStream returns null when the
            // bytes are not a decodable image, which reaches onPostExecute as a null result.
            try (InputStream in = new URL(url).openStream()) {
                myBitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Decodes the saved file back, so selectedsticker matches what later clicks will load
            // from disk.
            // A failed download or write selects nothing and leaves the picker open.
            progressHud.dismiss();
            // A null bitmap makes saveDownloadedImage return null, so a failed fetch and a failed
            // write both end at this toast.
            String saved = saveDownloadedImage(result, id);
            if (saved == null) {
                Toast.makeText(getContext(), "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                return;
            }
            Resource_Class.selectedsticker = BitmapFactory.decodeFile(saved);

            if (requestfrom != null) {
                switch (requestfrom) {
                    case "mainactivity": {
                        // Each case is wrapped because the fragment can be detached once the
                        // download finishes, and then getActivity() or getContext() may no longer
                        // be usable.
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case "mainoncreate": {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case "secondpage": {
                        try {
                            Intent intent = new Intent(getContext(), Select_Image_Activity.class);
                            intent.putExtra("resultfrom", "tattoo");
                            // As with taps, this case starts Select_Image_Activity without
                            // finishing the picker.
                            intent.putExtra("sticker", position);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case "maintextactivity": {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD cannot be dismissed by the user and dims the screen by half, so no other
            // sticker can be tapped while a download runs.
            progressHud = KProgressHUD.create(getContext())
                    .setStyle(KProgressHUD.Style.SPIN_DETERMINATE)
                    .setLabel("Downloading tattoo Please Wait...")
                    .setCancellable(false)
                    .setDimAmount(0.5f);
            progressHud.show();
        }
    }

    /**
     * Writes the bitmap as "<title>.png" in storagepath and returns its absolute path. Returns
     * null, with no file left, if the bitmap is null or the write fails.
     */
    private String saveDownloadedImage(Bitmap bitmap, String title) {
        String path = null;
        try {

            String root = storagepath;
            File myDir = new File(root);
            // Creates the tab's folder on first save. Its return value is ignored because the
            // folder may already exist.
            myDir.mkdirs();
            String file_name = title + ".png";
            File file = new File(myDir, file_name);
            // Removes any earlier file with the same id, so the new download replaces it instead
            // of being appended to it.
            if (file.exists())
                file.delete();

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality value. A null bitmap throws here, and
                // the catch removes the empty file and returns null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                return null;
            }

            // Asks the media scanner to index the new file. The completion callback does nothing,
            // so the path is returned without waiting for the scan.
            MediaScannerConnection.scanFile(getContext(), new String[]{
                    file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;

    }

    /**
     * Builds the ad-mixed grid from stickerscount rows, which are bundled images plus listed
     * entries. It falls back to the offline adapter when consent is missing or no ad is available.
     * The online adapter is used only when ads are inserted.
     */
    private void onlineStickers(int stickerscount) {
        // Clears earlier rows so a second call does not stack a new set on top of the old one.
        mRecyclerViewItems.clear();
        recyclerview.setHasFixedSize(true);
        recyclerview.setVisibility(View.VISIBLE);

        // Ads come preloaded from the splash screen; this fragment never loads any itself.
        NUMBER_OF_ADS = SplashScreenActivity.mNativeAds.size();

        // Without a MyApplication instance or consent, no ads are shown and the grid is the plain
        // offline one.
        if(myApplication != null && myApplication.getConsentStatus()){

            if (NUMBER_OF_ADS > 0) {

                // The rows must be filled before the adapter is built, since the adapter keeps
                // references to these same lists.
                insertUnifiedAds(stickerscount);

                recyclerAdapterPhotosOnline = new RecyclerAdapterPhotosOnline(SelectStickerFragment.this, mRecyclerViewItems, mRecyclerViewItems_positions, Resource_Class.getstaticimages(tattotype), tattotype);
                GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
                // The span lookup is needed because ad rows must span all three columns; otherwise
                // an ad would be squeezed into one cell.
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (recyclerAdapterPhotosOnline.getItemViewType(position)) {
                            // native ad takes the whole row
                            case 1:
                                return 3;

                            case 0:
                                return 1;

                            default:
                                // getItemViewType returns only 0 or 1, so this branch is not
                                // reached.
                                return -1;
                        }
                    }
                });
                recyclerview.setLayoutManager(manager);
                recyclerview.setAdapter(recyclerAdapterPhotosOnline);

            }else if(SplashScreenActivity.isNativeInstall){

                // Used when no ad is preloaded but SplashScreenActivity.isNativeInstall is set; it
                // places the single adviewNative at each ad slot.
                insertUnifiedAds2(stickerscount);

                recyclerAdapterPhotosOnline = new RecyclerAdapterPhotosOnline(SelectStickerFragment.this, mRecyclerViewItems, mRecyclerViewItems_positions, Resource_Class.getstaticimages(tattotype), tattotype);
                GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (recyclerAdapterPhotosOnline.getItemViewType(position)) {
                            // native ad takes the whole row
                            case 1:
                                return 3;

                            case 0:
                                return 1;

                            default:
                                return -1;
                        }
                    }
                });
                recyclerview.setLayoutManager(manager);

                recyclerview.setAdapter(recyclerAdapterPhotosOnline);

            }else {
                // Resets to a plain grid in case an earlier call installed the ad span lookup.
                recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
                TattoosRecyclerAdapterOffline tattoosRecyclerAdapterOffline = new TattoosRecyclerAdapterOffline(Resource_Class.getstaticimages(tattotype));
                recyclerview.setAdapter(tattoosRecyclerAdapterOffline);
            }
        }else{
            recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
            TattoosRecyclerAdapterOffline tattoosRecyclerAdapterOffline = new TattoosRecyclerAdapterOffline(Resource_Class.getstaticimages(tattotype));
            recyclerview.setAdapter(tattoosRecyclerAdapterOffline);
        }

    }

    /**
     * First appends one row per sticker, with its combined index, then inserts ads at rows where i
     * % 22 == 3. Each insert shifts later rows down while their stored indexes keep pointing at
     * the right sticker.
     */
    private void insertUnifiedAds(int stickerCount) {

        for (int i = 0; i < stickerCount; i++) {
            mRecyclerViewItems.add(i);
            // add(i, i) on a list of size i appends, so each row records its own combined index, 0
            // to stickerCount - 1.
            mRecyclerViewItems_positions.add(i,i);
        }

        Random random =new Random();

        // The bound grows as ads are inserted. For 30 stickers, an ad goes in at row 3 (size 31),
        // then row 25 (size 32), and the loop ends at 32 with no further slot.
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {

            if (i % ITEMS_PER_AD == 3) {
                // Each slot gets a random preloaded ad, so the same ad can appear at more than one
                // slot.
                mRecyclerViewItems.add(i, SplashScreenActivity.mNativeAds.get(random.nextInt(NUMBER_OF_ADS)));
                mRecyclerViewItems_positions.add(i,0);
            }
        }

    }

    /**
     * Same row layout as insertUnifiedAds, except that every ad slot holds the one object
     * SplashScreenActivity.adviewNative.
     */
    private void insertUnifiedAds2(int stickerCount) {

        for (int i = 0; i < stickerCount; i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i,i);
        }

        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            if (i % ITEMS_PER_AD == 3) {
                mRecyclerViewItems.add(i, SplashScreenActivity.adviewNative);
                mRecyclerViewItems_positions.add(i,0);
            }
        }

    }

    /**
     * Grid adapter for mRecyclerViewItems. Sticker rows map through mRecyclerViewItems_positions
     * to a combined index, and ad rows bind a native ad view. As an inner class, it reads the
     * fragment's myModels, allnames and allpaths directly.
     */
    public class RecyclerAdapterPhotosOnline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These fields shadow the fragment's lists of the same name but point at the same objects,
         * since onlineStickers passes its own fields in.
         */
        private final List<Object> mRecyclerViewItems;
        private final List<Object> mRecyclerViewItems_positions;
        private String tattotype;
        private int[] staticimages;
        private final SelectStickerFragment fragment;
        private DisplayMetrics displayMetrics;

        RecyclerAdapterPhotosOnline(SelectStickerFragment fragment, List<Object> recyclerViewItems, List<Object> recyclerViewItems_positions, int[] staticimages, String tattotype) {
            this.fragment = fragment;
            this.tattotype = tattotype;
            this.staticimages = staticimages;
            this.mRecyclerViewItems = recyclerViewItems;
            this.mRecyclerViewItems_positions = recyclerViewItems_positions;
            // The metrics are read from the fragment, so the fragment must be attached when the
            // adapter is built.
            this.displayMetrics = fragment.getResources().getDisplayMetrics();
        }

        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            MenuItemViewHolder(final View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                imageView.getLayoutParams().height = (int) (displayMetrics.widthPixels / 3.2);
                imageView.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.2);
            }
        }

        /**
         * Fills the ad layout's views from the ad. Headline, body and call to action are always
         * set; icon, price, store and rating are shown only when the ad supplies them.
         */
        private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();

            if (icon == null) {
                // INVISIBLE rather than GONE keeps the view's space, so ads with and without an
                // icon keep the same layout.
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // Registers the ad with its view after the asset views are filled.
            adView.setNativeAd(nativeAd);
        }

        // 1 = native ad, 0 = sticker item
        @Override
        public int getItemViewType(int position) {
            // Any row object that is not a NativeAd, including the Integer sticker entries, is
            // treated as a sticker row.
            if (mRecyclerViewItems.get(position) instanceof NativeAd) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Anything other than an ad row uses the same square cell layout as the offline
            // adapter.
            if (viewType != 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
                return new MenuItemViewHolder(view);
            }
            View unifiedNativeLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.ad_unified,
                    parent, false);
            // Wraps the ad layout; getAdView on this holder supplies the NativeAdView that
            // populateNativeAdView fills.
            return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) != 1) {
                // Data index into bundled images followed by myModels. Example: 12 bundled images
                // and dataIndex 14 loads myModels[2].
                int dataIndex= (int) mRecyclerViewItems_positions.get(position);
                MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
                // The description uses the row position, which counts ad rows, so it can differ
                // from dataIndex once an ad sits above.
                menuItemHolder.imageView.setContentDescription(tattotype + " tattoo " + position);
                if (dataIndex < staticimages.length) {
                    Glide.with(fragment).load(staticimages[dataIndex]).placeholder(R.drawable.placeholder).into(menuItemHolder.imageView);
                } else {
                    int actualposition = dataIndex - staticimages.length;

                    // myModels here is the fragment's field, so this adapter always reads the list
                    // that readFromFile last built.
                    MyModel myModel = myModels.get(actualposition);
                    Glide.with(fragment).load(myModel.getUrl()).placeholder(R.drawable.placeholder).into(menuItemHolder.imageView);

                }
                menuItemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Launchpage.pushtofirebaseanalytics(getActivity(), tattotype + " Tattoo Clicked", tattotype + " Tattoo Clicked name", "Button");
                        Bundle bundle = getActivity().getIntent().getExtras();
                        // Read on each tap from the host activity's intent; the extras must be
                        // present.
                        String requestfrom = bundle.getString("requestfrom");
                        // Same return rules as the offline adapter, but keyed on dataIndex, so
                        // ad rows never shift which sticker is selected.
                        if (dataIndex < staticimages.length) {
                            // The bundled image is decoded at full resolution rather than reusing
                            // the cached grid thumbnail.
                            Resource_Class.selectedsticker = BitmapFactory.decodeResource(getContext().getResources(), Resource_Class.getstaticimages(tattotype)[dataIndex]);
                            if (requestfrom != null) {
                                switch (requestfrom) {
                                    case "mainactivity": {
                                        Intent intent = new Intent();
                                        intent.putExtra("position", dataIndex);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                    break;

                                    case "mainoncreate": {
                                        Intent intent = new Intent();
                                        intent.putExtra("position", dataIndex);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                    break;
                                    case "secondpage": {
                                        Intent intent = new Intent(getContext(), Select_Image_Activity.class);
                                        intent.putExtra("resultfrom", "tattoo");
                                        intent.putExtra("sticker", dataIndex);
                                        startActivity(intent);
                                    }
                                    break;

                                    case "maintextactivity": {
                                        Intent intent = new Intent();
                                        intent.putExtra("position", dataIndex);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // For listed entries, actualpos indexes myModels and is what the host
                            // receives, matching the offline adapter's extras.
                            int actualpos = dataIndex - staticimages.length;
                            MyModel myModel = myModels.get(actualpos);
                            // Rescans the folder so a sticker saved by a download moments ago
                            // resolves to its file here.
                            getnamesandpaths();

                            if (allnames.size() > 0) {
                                // A match decodes the saved PNG and returns at once; no match
                                // falls through to the download path.
                                if (allnames.contains(myModel.getId())) {
                                    for (int i = 0; i < allnames.size(); i++) {
                                        if (allnames.get(i).equals(myModel.getId())) {
                                            Resource_Class.selectedsticker = BitmapFactory.decodeFile(allpaths.get(i));
                                            if (requestfrom != null) {
                                                switch (requestfrom) {
                                                    case "mainactivity": {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("position", actualpos);
                                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                                        getActivity().finish();
                                                    }
                                                    break;

                                                    case "mainoncreate": {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("position", actualpos);
                                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                                        getActivity().finish();
                                                    }
                                                    break;

                                                    case "secondpage": {
                                                        Intent intent = new Intent(getContext(), Select_Image_Activity.class);
                                                        intent.putExtra("resultfrom", "tattoo");
                                                        intent.putExtra("sticker", actualpos);
                                                        startActivity(intent);
                                                    }
                                                    break;

                                                    case "maintextactivity": {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("position", actualpos);
                                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                                        getActivity().finish();
                                                    }
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // Same fetch rule as the offline adapter: a download runs only
                                    // with a network, otherwise a toast is shown and nothing is
                                    // selected.
                                    if (Resource_Class.isNetworkAvailable(getContext())) {
                                        DownloadImage downloadImage = new DownloadImage(myModel.getUrl(), myModel.getId(), requestfrom, actualpos);
                                        downloadImage.execute();
                                    } else {
                                        Toast.makeText(getContext(), "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if (Resource_Class.isNetworkAvailable(getContext())) {
                                    DownloadImage downloadImage = new DownloadImage(myModel.getUrl(), myModel.getId(), requestfrom, actualpos);
                                    downloadImage.execute();
                                } else {
                                    Toast.makeText(getContext(), "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            } else {
                UnifiedNativeAdViewHolder nativeAdViewHolder = (UnifiedNativeAdViewHolder) holder;
                // Safe only because getItemViewType returns 1 just for NativeAd rows.
                NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
                NativeAdView adView = nativeAdViewHolder.getAdView();
                // The holder's view is refilled on every bind, since a recycled ad view may still
                // show another ad.
                populateNativeAdView(nativeAd, adView);
            }
        }
    }
}
