/*
 * Lazily created singleton that connects the Android activity to Firebase Auth, Storage and
 * Firestore and to Facebook login, and reports results through app.send2Unity as a message name,
 * an optional payload string and a target name. init must run before any other method, because it
 * sets the activity and the Firebase handles that every other method dereferences. A Facebook
 * login runs LoginFaceBook, then the callback registered in init, then handleFacebookAccessToken,
 * then GetFireBaseUser. Storage and Firestore calls return at once and report from asynchronous
 * listeners, and several of their failures are only logged.
 */
package com.unity3d.player;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteBridge {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RemoteBridge mInstance = null;

    private MainActivity app;
    public FirebaseStorage fireBasestorage;
    private FirebaseAuth mAuth;
    FirebaseFirestore firebaseDB;
    /**
     * Snapshot taken only in onStart; the sign-in methods below do not refresh it, so
     * LoginFireBase sees the user as of the last onStart.
     */
    FirebaseUser currentUser;
    CallbackManager facebookCallBackManager;


    /**
     * Must be called once with the hosting activity before use; the activity is also the scope for
     * the auth listeners and the target of every send2Unity call.
     */
    public void init(MainActivity aty){
        app = aty;
        fireBasestorage = FirebaseStorage.getInstance();
        mAuth = FirebaseAuth.getInstance();
        firebaseDB = FirebaseFirestore.getInstance();

        facebookCallBackManager = CallbackManager.Factory.create();
        // Success passes the Facebook token on to a Firebase credential sign-in; cancel and error
        // both report OnFaceBookLoginFail with no payload, so the receiver cannot tell them apart.
        LoginManager.getInstance().registerCallback(facebookCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("bbb_facebook_login:","handleFacebookAccessToken:" + loginResult.getAccessToken());
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        app.send2Unity("OnFaceBookLoginFail");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        app.send2Unity("OnFaceBookLoginFail");
                        Log.d("bbb_facebook_login:", "error " + exception.toString());
                    }
                });
    }

    /**
     * LoginFireBase depends on this having run: if it never ran, currentUser stays null and
     * LoginFireBase always starts an anonymous sign-in.
     */
    public void onStart() {
        currentUser = mAuth.getCurrentUser();
    }



    /**
     * Returns the shared instance, whose fields stay null until init is called on it.
     */
    public static RemoteBridge getInstance(){
        if(mInstance == null){
            mInstance = new RemoteBridge();
        }
        return mInstance;
    }

    /**
     * Returns "" both before init (mAuth null) and when nobody is signed in, otherwise the current
     * user's uid.
     */
    public String getFireBaseUserId(){
        if (mAuth == null) return "";
        FirebaseUser user = mAuth.getCurrentUser();
        if(user == null) return "";

        Log.d("xxxx","firebase id = " + user.getUid());
        return user.getUid();
    }

    public void LoginFireBase(){
        Log.i("bbb_login","logini_begin");
        // Checks the cached currentUser rather than asking mAuth, so when a user was restored at
        // onStart nothing is sent to the receiver from here.
        if(currentUser == null){
            SignInAnonymously();
        }

    }

    /**
     * The activity-scoped listener is dropped when the activity stops. On success the new user is
     * reported via GetFireBaseUser; a failure is only logged and nothing is sent.
     */
    public void SignInAnonymously(){
        mAuth.signInAnonymously().addOnCompleteListener(app, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("bbb_login", "signInAnonymously:success");
                            mAuth.getCurrentUser();
                            GetFireBaseUser();
                        } else {
                            Log.d("bbb_login", "signInAnonymously:Failed!!!");
                        }
                    }
                });
    }

    /**
     * Sends {"UID":uid,"facebook":"true"|"false"} to GetFirebaseUserCallBack; when no user is
     * signed in nothing is sent at all.
     */
    public void GetFireBaseUser(){
        FirebaseUser user = mAuth.getCurrentUser();
        if(user != null){
            Map<String, String> userInfoMap = new HashMap<>();
            userInfoMap.put("UID",user.getUid());
            List<? extends UserInfo> userInfos =  user.getProviderData();
            List<String> list =new ArrayList<String>();

            // Set before the loop so the key is present even with no providers; any provider id
            // equal to "facebook.com" flips it, e.g. providers [firebase, facebook.com] give
            // "true".
            userInfoMap.put("facebook","false");
            for (int i=0;i<userInfos.size();i++) {
                list.add(userInfos.get(i).getProviderId());
                if(userInfos.get(i).getProviderId().equals("facebook.com")){
                    userInfoMap.put("facebook","true");
                }
            }

            String jsonUser = JSON.toJSONString(userInfoMap);
            app.send2Unity("GetFirebaseUserCallBack",jsonUser,"RemoteServerManager");
        }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and signs in with it.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("fire facebook:", "handleFacebookAccessToken:" + token);


        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(app, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("fire facebook:", "signInWithCredential:success");
                            mAuth.getCurrentUser();
                            GetFireBaseUser();
                            // Runs after GetFireBaseUser, so the user JSON is sent before
                            // OnFaceBookLoginSuccess; on failure only a warning is logged and no
                            // failure message is sent.
                            app.send2Unity("OnFaceBookLoginSuccess");
                        } else {
                            Log.w("fire facebook:", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    private static final String EMAIL = "email";
    /**
     * Requests only the email read permission; the outcome arrives through the callback registered
     * in init.
     */
    public void LoginFaceBook(){
        Log.d("fire facebook:", "call login face book");
        LoginManager.getInstance().logInWithReadPermissions(app, Arrays.asList(EMAIL));


    }


    /**
     * Signing out is followed at once by a new anonymous sign-in, so on success a fresh anonymous
     * user is reported through GetFireBaseUser.
     */
    public void FireBaseLogout(){
        FirebaseAuth.getInstance().signOut();
        SignInAnonymously();
    }




    /**
     * name is the storage path under the bucket root; downLoadPathInFire is only the temp-file
     * prefix and fileSuffix its suffix. Both outcomes send the local temp path to the
     * FireBaseManager target.
     */
    public void DownLoadFromFireStorage(String name,String downLoadPathInFire,String fileSuffix) throws IOException {
        StorageReference storageRef =  fireBasestorage.getReference().child(name);
        // createTempFile throws IllegalArgumentException for a prefix under three characters and
        // uses ".tmp" for a null suffix; an IOException here reaches the caller before any
        // download starts.
        final File localFile = File.createTempFile(downLoadPathInFire, fileSuffix);

        storageRef.getFile(localFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        app.send2Unity("DownLoadSuccess",localFile.getPath(),"FireBaseManager");
                    }
                }).addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(Exception e) {
                app.send2Unity("DownLoadFailed",localFile.getPath(),"FireBaseManager");
            }
        });
    }



    /**
     * On success only uri.getPath() is sent, i.e. the path part without scheme, host or query; on
     * failure the payload is the literal "fail".
     */
    public void GetFireBaseDownLoadUrl(String name){
        StorageReference storageRef = fireBasestorage.getReference().child(name);

        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                app.send2Unity("GetDownLoadUrlSuc",uri.getPath(),"FireBaseManager");

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Handle any errors
                app.send2Unity("GetDownLoadUrlFail","fail","FireBaseManager");
            }
        });



    }



    /**
     * Adds valTest as a new document with a Firestore-generated id in collection className; the
     * outcome is only logged and nothing is sent to the receiver.
     */
    public void Addb_firestore_20201019Document(String className,String valTest,String docKey){
        // A malformed valTest makes fastjson throw here, before any Firestore call is made.
        JSONObject article = JSON.parseObject(valTest);


        firebaseDB.collection(className)
                .add(article)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d("bbb_fire_store", "DocumentSnapshot added with ID: " + documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("bbb_fire_store", "Error adding document", e);
                    }
                });
    }

    /**
     * Reads every document in the collection and sends one JSON list to
     * GetFirebaseCollectionCallBack; an empty collection sends "[]", and a failed read is only
     * logged.
     */
    public void GetFireStoreCollection(String className,String storeKey) {
        firebaseDB.collection(className)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<Map> retList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d("bbb_fire_store", document.getId() + " => " + document.getData());
                                Map retObj = new HashMap<String, Map>();
                                retObj.put("className", storeKey);
                                // data holds the fields as a JSON string nested inside the outer
                                // JSON, so the receiver has to parse twice, e.g.
                                // {"className":storeKey,"data":"{\"a\":1}","docKey":"id1"}.
                                retObj.put("data", JSON.toJSONString(document.getData()));
                                retObj.put("docKey", document.getId());
                                retList.add(retObj);
                            }
                            String jsonList = JSON.toJSONString(retList);
                            app.send2Unity("GetFirebaseCollectionCallBack", jsonList, "RemoteServerManager");
                        } else {
                            Log.w("bbb_fire_store", "Error getting documents.", task.getException());
                        }
                    }
                });
    }
    /**
     * Fetches one document and answers with GetFirebaseDocCallBack (same shape as a collection
     * entry) or GetFirebaseDocCallBackNotExist; a failed read is only logged.
     */
    public void GetFireStoreDocument(String className,String docKey,String storeKey) {
        DocumentReference docRef = firebaseDB.collection(className).document(docKey);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d("bbb_fire_store", "DocumentSnapshot data: " + document.getData());
                        Map retObj = new HashMap<String, Map>();
                        retObj.put("className", storeKey);
                        retObj.put("data", JSON.toJSONString(document.getData()));
                        retObj.put("docKey", docKey);
                        String jsonObj = JSON.toJSONString(retObj);
                        app.send2Unity("GetFirebaseDocCallBack", jsonObj, "RemoteServerManager");
                    } else {
                        Log.d("bbb_fire_store", "No such document:" + storeKey + "," + docKey);
                        Map retObj = new HashMap<String, Object>();
                        retObj.put("className", storeKey);
                        // The missing-document reply uses the key "doc", not "docKey" as in the
                        // found case.
                        retObj.put("doc", docKey);
                        String jsonList = JSON.toJSONString(retObj);
                        app.send2Unity("GetFirebaseDocCallBackNotExist", jsonList, "RemoteServerManager");
                    }
                } else {
                    Log.d("bbb_fire_store", "get failed with ", task.getException());
                }
            }
        });
    }


    /**
     * set without merge options replaces the whole document at className/dataKey, creating it if
     * absent.
     */
    public void SetFireStoreDocument(String className, String dataKey, String valTest){
        // Parsing sits outside the try, so invalid JSON throws to the caller.
        JSONObject article = JSON.parseObject(valTest);

        // Catches only exceptions thrown while building the write; asynchronous write errors
        // arrive at the failure listener instead.
        try{
        firebaseDB.collection(className).document(dataKey).set(article)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("bbb_fire_store", "Document set ok with ID: " + dataKey);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("bbb_fire_store", "Error set document:" + dataKey, e);
                    }
                });
        }catch(Exception e){
            Log.d("bbb_fire_store","set fire store document error " + e.getMessage());
        }


    }

}
