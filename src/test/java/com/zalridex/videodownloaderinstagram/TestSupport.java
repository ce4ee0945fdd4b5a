package com.zalridex.videodownloaderinstagram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;

import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import photoservice.PhotoService;

/** What the app tests share: the photo service's stand-in on a folder they make, and waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Run before each app test, as a new process would start: a fresh event bus (the app's is a
     * static default that would keep the screens of earlier tests registered), and no download
     * messages of earlier tests left in FileDownloader's static station, whose main-looper message
     * the end of their test dropped (they would hold back every later message).
     */
    public static void reset() throws ReflectiveOperationException {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        for (String queue : new String[]{"waitingQueue", "disposingList"}) {
            Field field = FileDownloadMessageStation.class.getDeclaredField(queue);
            field.setAccessible(true);
            ((Collection<?>) field.get(FileDownloadMessageStation.getImpl())).clear();
        }
    }

    /** Run after an app test: deletes the files that the app downloaded to the device's folders. */
    public static void deleteDownloads() {
        for (DownloadsTable row : LitePal.findAll(DownloadsTable.class)) {
            new File(row.getPath()).delete();
        }
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the stand-in on the folder and points the app's service setting at it. */
    public static PhotoService serve(File data) throws IOException {
        PhotoService service = PhotoService.start(data, 0);
        Hawk.put("SETTINGS_SERVICE_ADDRESS", service.getAddress());
        return service;
    }

    /** Writes a post folder of the stand-in: its files (images are real PNGs) and its caption. */
    public static File post(File data, String user, String code, String caption, String... files) throws IOException {
        File folder = new File(data, user + "/posts/" + code);
        writeMedia(folder, files);
        Files.write(new File(folder, "caption.txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    public static void writeMedia(File folder, String... files) throws IOException {
        folder.mkdirs();
        for (String name : files) {
            File file = new File(folder, name);
            if (name.endsWith(".mp4")) {
                byte[] bytes = new byte[4096 + name.length()];
                bytes[0] = 1;
                Files.write(file.toPath(), bytes);
            } else {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            }
        }
    }

    /** Signs in on the stand-in's page and stores the cookies as the app's session. */
    public static void signIn(PhotoService service, String user) throws IOException {
        Map<String, String> cookies = Jsoup.connect(service.getAddress() + "/accounts/login/")
                .data("username", user).method(Connection.Method.POST).execute().cookies();
        SharePrefs prefs = SharePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(SharePrefs.USERID, cookies.get("ds_user_id"));
        prefs.putString(SharePrefs.SESSIONID, cookies.get("sessionid"));
        prefs.putBoolean(SharePrefs.ISINSTALOGIN, true);
    }

    /** MainActivity as the screen after the licence check opens it (the guide already seen). */
    public static MainActivity mainActivity() {
        AppStart.host();
        Hawk.put("HOW_TO_SHOWN", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
