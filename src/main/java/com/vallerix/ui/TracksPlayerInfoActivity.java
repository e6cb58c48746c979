/*
 * Shows a details sheet for one track and offers actions on it. The track is the static beanTracks
 * when the launching intent carries a TRACK_INFO_POSITION other than -1, and
 * PlayerConstants.currentTrackBean otherwise; each branch below chooses between them with that
 * same test. onCreate reads the extras and then builds and wires the views. onClick skips to the
 * next track, adds the track to a chosen playlist, opens the lyrics or more-info screen with the
 * same position, or closes the sheet. When TRACK_IS_Download is false, the play-next, playlist and
 * lyrics rows are hidden and a subscription row is shown in their place.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.Controls;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TracksPlayerInfoActivity extends Activity implements View.OnClickListener {

	private CreatePlayListBean beanPlayList;
	private CreatePlayListBll bllPlayList;
	/**
	 * Replaced on each add-to-playlist click; the dialog callback indexes it to turn the chosen
	 * row into a playlist id.
	 */
	public ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<CreatePlayListBean>();

	TrackBean beanPlaylistTrack;
	PlaylistTracksBll bllPlaylistTrack;

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Holds the application context, which Picasso and CreatePlayListBll use here.
	 */
	static Context context;
	static ImageView img_Photo;

	static TextView txt_player_Title;
	public static TextView txt_player_Album;

	private LinearLayout linearPlayNext, linearAddToPlaylist, linearViewLyrics, linearMoreInfo, linearGetSubscription;
	private LinearLayout linearStaticProgress;
	private TextView txtCancel, txtGetSubscription;

	private int track_Position;
	static int Size;
	/**
	 * Read without a null check whenever the position extra is not -1, so it has to be assigned
	 * before this activity starts in that case.
	 */
	public static TrackBean beanTracks;

	private boolean isDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_info);

		context = getApplicationContext();
		// A value of -1 means no position was passed, so the currently playing track is shown and
		// used.
		track_Position = getIntent().getIntExtra("TRACK_INFO_POSITION", -1);
		// Defaults to false, so an intent without this extra gets the reduced, subscription-only
		// layout.
		isDownload = getIntent().getBooleanExtra("TRACK_IS_Download", false);

		//Firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setCurrentScreen(this, "TrackDetails_Screen", "TracksPlayerInfoActivity.java");
		//End Firebase

		init();
	}

	/**
	 * An empty Pref_Main_BG_Theme value uses the bundled splash image; otherwise the value is
	 * treated as a URL and its content is decoded into the background bitmap.
	 */
	private void SetTheme() {
		RelativeLayout mainLayout = findViewById(R.id.Rl_TrackInfo);
		try {
			if (Prefs.getValue(this, "Pref_Main_BG_Theme", "").toString().equals("")){
				mainLayout.setBackgroundResource(R.mipmap.splash_screen);
			}else{
				Bitmap bitmap;
			  		// The download runs on the calling thread; an IOException is only printed and
			  		// leaves the background unchanged.
			  		bitmap = BitmapFactory.decodeStream((InputStream)new URL(Prefs.getValue(this, "Pref_Main_BG_Theme", "").toString()).getContent());
					mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		GenerateUI();
		setListeners();
	}

	private void GenerateUI() {
		img_Photo = findViewById(R.id.img_player_Photo);
		img_Photo.setScaleType(ImageView.ScaleType.FIT_XY);
		txt_player_Title = findViewById(R.id.txt_player_Title);
		txt_player_Album = findViewById(R.id.txt_player_Album);
		txtCancel = findViewById(R.id.txtCancel);
		txtGetSubscription = findViewById(R.id.txtGetSubscription);

		linearStaticProgress = findViewById(R.id.linearStaticProgress);
		linearGetSubscription = findViewById(R.id.linearGetSubscription);
		linearPlayNext = findViewById(R.id.linearPlayNext);
		linearAddToPlaylist = findViewById(R.id.linearAddToPlaylist);
		linearViewLyrics = findViewById(R.id.linearViewLyrics);
		linearMoreInfo = findViewById(R.id.linearMoreInfo);

		linearGetSubscription.setOnClickListener(this);
		linearPlayNext.setOnClickListener(this);
		linearAddToPlaylist.setOnClickListener(this);
		linearViewLyrics.setOnClickListener(this);
		linearMoreInfo.setOnClickListener(this);
		txtCancel.setOnClickListener(this);

		// Non-download mode keeps only more-info, cancel and the subscription row reachable.
		if (!isDownload){
			linearPlayNext.setVisibility(View.GONE);
			linearAddToPlaylist.setVisibility(View.GONE);
			linearViewLyrics.setVisibility(View.GONE);
			
			linearGetSubscription.setVisibility(View.VISIBLE);
			// The label uses the album title of whichever track this screen shows, chosen by the
			// same position test as below.
			txtGetSubscription.setText("Get "+(track_Position != -1 ? beanTracks : PlayerConstants.currentTrackBean).album_title+" Subsciption");
			linearStaticProgress.setVisibility(View.VISIBLE);
		}

		txt_player_Title.setSelected(true);
		if (track_Position != -1) {
			txt_player_Title.setText(beanTracks.title);
			txt_player_Album.setText(beanTracks.album_title);

			try {
				// A non-empty image string is loaded asynchronously with the avatar as
				// placeholder; an empty one sets the avatar directly. A null image throws inside
				// the try and is caught, leaving no image set.
				if (!beanTracks.image.equals("")) {
                    Picasso.with(context).load(beanTracks.image).placeholder(R.mipmap.icon_avatar).into(img_Photo);
				} else {
					img_Photo.setBackgroundResource(R.mipmap.icon_avatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			txt_player_Title.setText(PlayerConstants.currentTrackBean.title);
			txt_player_Album.setText(PlayerConstants.currentTrackBean.album_title);

			try {
				if (!PlayerConstants.currentTrackBean.image.equals("")) {
                    Picasso.with(context).load(PlayerConstants.currentTrackBean.image).placeholder(R.mipmap.icon_avatar).into(img_Photo);
				} else {
					img_Photo.setBackgroundResource(R.mipmap.icon_avatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private void setListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linearPlayNext) {
			// Advances playback to the next track, then closes the sheet.
			Controls.nextControl(getApplicationContext());
			finish();

		} else if (v.getId() == R.id.linearAddToPlaylist) {
			bllPlayList = new CreatePlayListBll(context);
			arrayPlaylist = bllPlayList.selectCreatePlayListAll();

			// With no saved playlists the click does nothing and no dialog appears.
			if (arrayPlaylist != null && (arrayPlaylist.size() > 0)) {
				String[] arrPlayListName;
				arrPlayListName = Utils.arrListToArrayPlaylist(arrayPlaylist, 1);

				// -1 starts the list with no item checked.
				new AlertDialog.Builder(this).setSingleChoiceItems(arrPlayListName, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// Reads the checked row from the dialog's list view, which holds the same
						// index as the item argument.
						int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						bllPlaylistTrack = new PlaylistTracksBll(TracksPlayerInfoActivity.this);

						if (track_Position != -1) {
							// This copies the reference, so the playlistId and userId set below
							// change the shared track object itself.
							beanPlaylistTrack = beanTracks;
						} else {
							beanPlaylistTrack = PlayerConstants.currentTrackBean;
						}
						beanPlaylistTrack.playlistId = arrayPlaylist.get(selectedPosition).playList_Id;
						// Falls back to "0" when no user id has been stored.
						beanPlaylistTrack.userId = Prefs.getValue(TracksPlayerInfoActivity.this, "Pref_UserId", "0");
						// A result of 0 inserts the track and 1 shows the already-added alert; any
						// other value does nothing.
						int isAlreadyName = bllPlaylistTrack.sync(beanPlaylistTrack);
						Log.print("TrackPlayerActivity", "isAlreadyName :true: " + isAlreadyName);
						if (isAlreadyName == 0) {
							bllPlaylistTrack = new PlaylistTracksBll(TracksPlayerInfoActivity.this);
							bllPlaylistTrack.Insert(beanPlaylistTrack);
						} else if (isAlreadyName == 1) {
							Utils.showAlert(TracksPlayerInfoActivity.this, "Oops!", getResources().getString(R.string.txt_alert_track_already_name), "OK");
						}
					}
				}).show();
			}
		}else if (v.getId() == R.id.linearViewLyrics) {
			Intent iLyrics = new Intent(TracksPlayerInfoActivity.this, LyricsActivity.class);
			// Passing the same position lets the next screen resolve the same track the same way.
			iLyrics.putExtra("TRACK_INFO_POSITION", track_Position);
			startActivity(iLyrics);
		} else if (v.getId() == R.id.linearMoreInfo) {
			Intent iMoreInfo = new Intent(TracksPlayerInfoActivity.this, MoreInfoActivity.class);
			iMoreInfo.putExtra("TRACK_INFO_POSITION", track_Position);
			startActivity(iMoreInfo);
		}else if (v.getId() == R.id.linearGetSubscription) {
			// RESULT_OK tells the caller the subscription row was chosen; cancel finishes without
			// setting a result, so the caller gets RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}else if (v.getId() == R.id.txtCancel) {
			finish();
		}
	}	
}
