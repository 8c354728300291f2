/*
 * Starts the game once and runs its tests in name order, each building on the last. The sequence
 * is an anonymous Firebase sign-in, a Facebook sign-in, a logout that signs in anonymously with a
 * new UID, Firestore documents and collections, and storage downloads from a local folder named by
 * firebase.storage.dir. Answers are parsed with fastjson.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbetor.lib.base.FileHelper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The game's Firebase and Facebook calls, in one run of the program started once. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteTest {
    /**
     * Static once-only flag; each test starts from the sign-in state the previous one left.
     */
    private static boolean started;
    private final RemoteBridge remote = RemoteBridge.getInstance();

    @Before
    public void start() {
        if (!started) {
            started = true;
            GameHost.startGame();
        }
    }

    private static JSONObject answer(String method, int from) {
        return JSON.parseObject(GameHost.await(method, from));
    }

    @Test
    public void a_loginFireBaseSignsInAnonymously() {
        // No user before the first login, so the id is an empty string.
        assertEquals("", remote.getFireBaseUserId());
        remote.LoginFireBase();
        JSONObject user = answer("GetFirebaseUserCallBack", 0);
        assertEquals("false", user.getString("facebook"));
        assertEquals(remote.getFireBaseUserId(), user.getString("UID"));
        // Index 0 of a message is the object it is sent to.
        assertEquals("RemoteServerManager", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[0]);
    }

    @Test
    public void b_loginFaceBookSignsInWithItsToken() {
        int from = UnityPlayer.messages.size();
        remote.LoginFaceBook();
        assertEquals("true", answer("GetFirebaseUserCallBack", from).getString("facebook"));
        // Index 1 is the method; the Facebook success is the last message so far, so it comes no
        // earlier than the user callback.
        assertEquals("OnFaceBookLoginSuccess", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);
    }

    @Test
    public void c_logoutSignsInAnonymouslyAgain() {
        String before = remote.getFireBaseUserId();
        int from = UnityPlayer.messages.size();
        remote.FireBaseLogout();
        JSONObject user = answer("GetFirebaseUserCallBack", from);
        assertNotEquals(before, user.getString("UID"));
        assertEquals("false", user.getString("facebook"));
    }

    @Test
    public void d_firestoreDocumentsAndCollections() {
        int from = UnityPlayer.messages.size();
        remote.GetFireStoreCollection("scores", "ScoreKey");
        assertEquals("[]", GameHost.await("GetFirebaseCollectionCallBack", from));

        // Not awaited: the get below expects level 7, so the write must be in place by then.
        remote.SetFireStoreDocument("players", "p1", "{\"level\":7}");
        from = UnityPlayer.messages.size();
        remote.GetFireStoreDocument("players", "p1", "PlayerKey");
        JSONObject doc = answer("GetFirebaseDocCallBack", from);
        // The answer echoes the class name and document id of the get, with the document's fields
        // as a JSON string in data.
        assertEquals("PlayerKey", doc.getString("className"));
        assertEquals("p1", doc.getString("docKey"));
        assertEquals(7, JSON.parseObject(doc.getString("data")).getIntValue("level"));

        from = UnityPlayer.messages.size();
        remote.GetFireStoreDocument("players", "nobody", "PlayerKey");
        assertEquals("nobody", answer("GetFirebaseDocCallBackNotExist", from).getString("doc"));

        // After two adds the collection lists both, score 20 at index 1, so the test expects the
        // order of adding.
        remote.Addb_firestore_20201019Document("scores", "{\"score\":10}", "");
        remote.Addb_firestore_20201019Document("scores", "{\"score\":20}", "");
        from = UnityPlayer.messages.size();
        remote.GetFireStoreCollection("scores", "ScoreKey");
        JSONArray scores = JSON.parseArray(GameHost.await("GetFirebaseCollectionCallBack", from));
        assertEquals(2, scores.size());
        assertEquals("ScoreKey", scores.getJSONObject(1).getString("className"));
        assertEquals(20, JSON.parseObject(scores.getJSONObject(1).getString("data")).getIntValue("score"));
    }

    @Test
    public void e_storageDownloadsFilesAndTheirUrls() throws Exception {
        // A temporary folder takes the role of the storage bucket; levels/1.json exists in it,
        // levels/2.json does not.
        File storage = Files.createTempDirectory("storage").toFile();
        new File(storage, "levels").mkdir();
        FileHelper.writeFile(storage + "/levels/1.json", "{\"tiles\":[1,2]}");
        System.setProperty("firebase.storage.dir", storage.getPath());

        int from = UnityPlayer.messages.size();
        remote.DownLoadFromFireStorage("levels/1.json", "level", ".json");
        // The success message carries the local path of the downloaded file, whose content matches
        // the source.
        assertEquals("{\"tiles\":[1,2]}", FileHelper.readFile(GameHost.await("DownLoadSuccess", from)));
        from = UnityPlayer.messages.size();
        remote.DownLoadFromFireStorage("levels/2.json", "level", ".json");
        GameHost.await("DownLoadFailed", from);

        from = UnityPlayer.messages.size();
        remote.GetFireBaseDownLoadUrl("levels/1.json");
        // The download URL is the file's path under the folder.
        assertEquals(storage + "/levels/1.json", GameHost.await("GetDownLoadUrlSuc", from));
        from = UnityPlayer.messages.size();
        remote.GetFireBaseDownLoadUrl("levels/2.json");
        assertEquals("fail", GameHost.await("GetDownLoadUrlFail", from));
    }
}
