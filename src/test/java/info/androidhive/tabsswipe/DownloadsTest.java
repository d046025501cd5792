/*
 * Tests the Games fragment, which builds a grid of cells from files in Download/FB_Downloads under
 * external storage, and the CustomList adapter. Setup writes seven files, two of them in a "more"
 * subfolder whose names repeat top-level ones, before the activity starts. Each test adds Games
 * straight into the activity's content view and finds cells by their tag, which holds the file
 * name. The tests check the grid's layout, opening and deleting through a cell's buttons,
 * rebuilding when the fragment becomes visible, and a list row per name.
 */
package info.androidhive.tabsswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welneza.fastlitefacebook.MainActivity;
import com.welneza.fastlitefacebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * All files are written and checked relative to this one folder.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Download/FB_Downloads");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Creates parent directories so paths such as "more/one.mp4" work. A .png gets a real 20x20
     * PNG so a thumbnail can be decoded, and any other name gets eight fixed bytes.
     */
    private void write(String path) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (path.endsWith(".png")) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
    }

    @Before
    public void start() throws IOException {
        // Files are written before the activity starts.
        for (String path : new String[] {"one.mp4", "two.mp4", "three.mp4", "four.mp4", "pic.png",
                "more/one.mp4", "more/two.mp4"}) {
            write(path);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Games addGames() {
        Games games = new Games();
        // commitNow adds the fragment synchronously, and idling then runs anything its view
        // creation posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, games).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return games;
    }

    private static GridLayout grid(Games games) {
        // The grid is the first child of the view with id thumb.
        return (GridLayout) ((ViewGroup) games.getView().findViewById(R.id.thumb)).getChildAt(0);
    }

    private static LinearLayout cell(GridLayout grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(grid.getChildAt(i).getTag())) return (LinearLayout) grid.getChildAt(i);
        }
        // A missing cell fails the test and names the file it wanted.
        throw new AssertionError("no cell for " + name);
    }

    @Test
    public void gridShowsEachFileNameOnceInFourColumns() {
        GridLayout grid = grid(addGames());

        // Five cells, one per distinct name, even though one.mp4 and two.mp4 also exist under
        // "more".
        assertEquals(5, grid.getChildCount());
        LinearLayout image = cell(grid, "pic.png");
        // A cell holds a delete button at index 0, a thumbnail button at 1 and the name text at 2.
        assertEquals(3, image.getChildCount());
        assertNotNull(((ImageButton) image.getChildAt(0)).getDrawable());
        assertNotNull(((ImageButton) image.getChildAt(1)).getDrawable());
        assertEquals("pic.png", ((TextView) image.getChildAt(2)).getText().toString());
        // The first four cells share a top edge with left edges rising, and the fifth starts a new
        // row in the first column, so the grid has four columns.
        int rowTop = grid.getChildAt(0).getTop();
        for (int i = 1; i < 4; i++) {
            assertEquals(rowTop, grid.getChildAt(i).getTop());
            assertTrue(grid.getChildAt(i).getLeft() > grid.getChildAt(i - 1).getLeft());
        }
        assertTrue(grid.getChildAt(4).getTop() > rowTop);
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(4).getLeft());
    }

    @Test
    public void tappingAThumbnailViewsTheFileWithItsType() {
        cell(grid(addGames()), "three.mp4").getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + new File(folder, "three.mp4").getPath(), intent.getData().toString());
        assertEquals("video/mp4", intent.getType());
    }

    @Test
    public void deleteRemovesTheFileAndRecreatesTheActivity() {
        cell(grid(addGames()), "four.mp4").getChildAt(0).performClick();
        // Deleting recreates the activity; idling lets that run, so the controller then holds a
        // new instance.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(folder, "four.mp4").exists());
        assertNotSame(activity, controller.get());
    }

    @Test
    public void becomingVisibleRebuildsTheGrid() throws IOException {
        Games games = addGames();
        // The file is written after the grid exists, so only a rebuild can show it.
        write("later.mp4");
        games.setUserVisibleHint(true);

        // Becoming visible rebuilds the grid from the folder, giving six cells.
        assertEquals(6, grid(games).getChildCount());
        cell(grid(games), "later.mp4");
    }

    @Test
    public void aFileOfUnknownTypeStillGetsACell() throws IOException {
        // A name with no extension still gets a cell showing its full name.
        write("my notes");
        GridLayout grid = grid(addGames());

        assertEquals(6, grid.getChildCount());
        assertEquals("my notes", ((TextView) cell(grid, "my notes").getChildAt(2)).getText().toString());
    }

    @Test
    public void customListShowsARowPerFileName() {
        // CustomList is tested outside Games, in a ListView added to the activity's content so
        // idling lays out real rows.
        ListView list = new ListView(activity);
        activity.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.setAdapter(new CustomList(activity, new ArrayList<String>(Arrays.asList("one.mp4", "pic.png"))));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getCount());
        // Child 1 is the row for the second name, "pic.png".
        View row = list.getChildAt(1);
        assertEquals("pic.png", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(row.findViewById(R.id.thumbnail) instanceof ImageView);
    }
}
