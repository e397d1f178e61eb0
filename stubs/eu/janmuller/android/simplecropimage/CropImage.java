// Stand-in for the simple-crop-image library's crop screen, which no registry serves. It shows
// the image at "image-path" cropped to aspectX:aspectY about its centre (whole when either is 0);
// "Crop" writes the result back to that path and returns RESULT_OK with "image-path" set.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes the image once in onCreate, keeps its crop in a field for save(), which overwrites the
 * source file as JPEG at quality 90. Unlike the library, whose crop box the user can move and
 * resize, this stub fixes the crop and reads no other extras.
 */
public class CropImage extends Activity {
    private String path;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(source, getIntent().getIntExtra("aspectX", 0),
                getIntent().getIntExtra("aspectY", 0));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        Button save = new Button(this);
        save.setText("Crop");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        layout.addView(preview);
        setContentView(layout);
    }

    static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth(), height = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return source;
        }
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
    }

    void save() {
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
