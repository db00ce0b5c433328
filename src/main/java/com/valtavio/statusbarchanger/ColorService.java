/*
 * Keeps a full-width, untouchable view pinned to the top of the screen over the status bar and
 * paints it with a solid colour, a gradient, a tinted frame bitmap, a style drawable or black.
 * startOverlay runs at creation: it starts the service in the foreground, builds the window
 * parameters, adds the view through applyOverlay and adds the StatusBarOverlay helper view. Later
 * commands arrive through onStartCommand or onHandleWork; each changes one setting, saves it in
 * preferences and repaints or re-lays out the view. applyOverlay rebuilds the look from those
 * saved preferences, so they are the state shared between commands, restarts and
 * onBarStateChanged.
 */
package com.valtavio.statusbarchanger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.krishtech.international.callblocker.R;

import java.util.Arrays;
import java.util.List;

public class ColorService extends JobIntentService implements BarStateListener {

    /**
     * Name of the one preferences file that every read and write in this class uses.
     */
    private static final String SHARE_PREF_KEY = "STATUS_BAR_SERVICE";

    /**
     * Colour drawn behind the clear parts of tinted frames; applyOverlay reloads it from
     * preferences and defaults it to 0.
     */
    private int frameBackColor = 0;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Current look of the bar; the command branches set it, and onStartCommand saves its name so
     * startOverlay can restore it.
     */
    BarStyle overlayType;
    private WindowManager windowManager;
    private View overlayView;
    private int solidColor = Color.BLUE;

    /**
     * True once addView or updateViewLayout has succeeded and the bar is showing.
     * onBarStateChanged sets it false while the view stays in the window with a transparent
     * background.
     */
    private boolean viewAttached;

    private String logTag = "StatusService";

    @Override
    public IBinder onBind(Intent intent) {
		return null;
    }
	
	/**
	 * Splits a comma-separated list of decimal ints into colours. An empty string becomes two
	 * equal default entries, so the gradient code always gets the two colours it needs. Example:
	 * "-65536,-16711936" gives {-65536, -16711936}. Any entry that is not an int makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private int[] parseColorArray(String colorArray) {
		int[] colors;
		if (colorArray.isEmpty()) {
			colorArray = "-16776961,-16776961";
		}
		
		List<String> list = Arrays.asList(colorArray.split(","));
		colors = new int[list.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Integer.valueOf(list.get(i));
		}
		return colors;
	}

    @Override
    public void onCreate() {
        Log.d(logTag, "Service Create");
        super.onCreate();
        // Runs here so overlayView and layoutParams exist before any command arrives;
        // onStartCommand ignores commands while overlayView is null.
        startOverlay();
    }

	
	private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_noti : R.mipmap.ic_launcher;
    }

	private Notification buildNotification() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;
		Intent notificationIntent;
		// From Android O a notification must name a channel. The channel is looked up first and
		// created only if absent, so repeat calls reuse it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String id = "statusChanger_channel_1";
			NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel(id) : null;
			if (mChannel == null) {
				mChannel = new NotificationChannel(id, "statusChanger_channel", NotificationManager.IMPORTANCE_HIGH);
				mChannel.setDescription("statusChanger_first_channel");
				mChannel.enableVibration(true);
				if (notificationManager != null) {
					notificationManager.createNotificationChannel(mChannel);
				}
			}
			mBuilder = new NotificationCompat.Builder(getApplicationContext(), id);
			notificationIntent = new Intent(getApplicationContext(), StatusBarActivity.class);
		} else {
			mBuilder = new NotificationCompat.Builder(getApplicationContext());
			notificationIntent = new Intent(getApplicationContext(), StatusBarActivity.class);
		}
		// CLEAR_TOP with SINGLE_TOP brings an existing StatusBarActivity forward instead of
		// stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
				notificationIntent, 0);
		// The ongoing flag keeps the notification from being swiped away while the foreground
		// service runs.
		mBuilder.setContentTitle("Status Bar Changer")
				.setSmallIcon(getNotificationIcon())
				.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.mipmap.ic_launcher))
				.setOngoing(true)
				.setContentIntent(intent);
		return mBuilder.build();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // Intents with no action only keep the service running; this includes the null intent that
        // a START_STICKY restart delivers.
        if (intent == null || intent.getAction() == null || intent.getAction().equals(""))
            return START_STICKY;
        if (overlayView == null) {
            Log.d("TAG", "start null");
            return START_STICKY;
        } else if (intent.getAction().compareTo("SetOrientation") == 0) {
			Log.d("TAG", "SetOrientation");
			boolean isPortrait = intent.getBooleanExtra("orientation", true);
			// Saved so that startOverlay passes the same orientation to StatusBarOverlay.init
			// after a restart.
			getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit().putBoolean("orientation", isPortrait).apply();
			StatusBarOverlay.setOrientation(isPortrait);
			return START_STICKY;
		} else if (intent.getAction().compareTo("UpdateColor") == 0) {
			Log.d("TAG", "UpdateColor");
			overlayType = BarStyle.SOLID;
			solidColor = intent.getIntExtra("solidColor", Color.BLUE);
			// R.drawable.frame1 selects a plain colour; any other id is a frame that gets tinted.
			int imageId = intent.getIntExtra("imageInt", R.drawable.frame1);
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
			editor.putInt("solidColor", solidColor);
			editor.putInt("imageInt", imageId);
			editor.apply();
			if (imageId != R.drawable.frame1) {
				// The colour is passed twice because LinearGradient needs at least two colours;
				// two equal ends give a flat tint.
				setFrameBackground(imageId, new int[]{solidColor, solidColor});
			} else {
				try {
					overlayView.setBackgroundColor(solidColor);
				} catch (Exception e) {
					overlayView.setBackgroundColor(Color.parseColor("#99004d"));
				}
			}
		} else if (intent.getAction().compareTo("UpdateGradient") == 0) {
			Log.d("TAG", "UpdateGradient");
			overlayType = BarStyle.GRADIENT;
			// The raw string is saved, not the parsed array, so applyOverlay can parse it again
			// later.
			String colorArray = intent.getStringExtra("colorArray");
			int[] colors = parseColorArray(colorArray);
			int imageId = intent.getIntExtra("imageInt", R.drawable.frame1);
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
			editor.putString("colorArray", colorArray);
			editor.putInt("imageInt", imageId);
			editor.apply();
			if (imageId != R.drawable.frame1) {
				setFrameBackground(imageId, colors);
			} else {
				try {
					Log.d("TAG", "UpdateGradientimg_1");
					Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
					overlayView.setBackground(drawable);
				} catch (Exception e) {
					overlayView.setBackgroundColor(Color.parseColor("#99004d"));
				}
			}
		} else if (intent.getAction().compareTo("SetStyle") == 0) {
			Log.d("TAG", "SetStyle");
			try {
				overlayType = BarStyle.STYLE;
				int imageId = intent.getIntExtra("imageInt", R.drawable.set1);
				getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit().putInt("imageInt", imageId).apply();
				// Unlike the colour modes, the style image becomes the background directly, with
				// no tint.
				overlayView.setBackgroundResource(imageId);
			} catch (Exception e) {
				overlayView.setBackgroundColor(Color.BLUE);
			}
		} else if (intent.getAction().compareTo("SetHeight") == 0) {
			// The default height is computed even when the extra is present, because Java
			// evaluates the argument first. The new height takes effect through updateViewLayout
			// below.
			layoutParams.height = intent.getIntExtra("statusHeight", getDefaultStatusBarHeight());
			getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit().putInt("statusHeight", layoutParams.height).apply();
		} else if (intent.getAction().compareTo("SetBackground") == 0) {
			Log.d("TAG", "background");
			frameBackColor = intent.getIntExtra("frameBackColor", 0);
			getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit().putInt("frameBackColor", frameBackColor).apply();
			// applyOverlay re-reads frameBackColor from preferences, so the value must be saved
			// before this call.
			applyOverlay(ViewMode.UPDATE);
			return START_STICKY;
		}
        // Every branch that reaches this point records overlayType as the style that the next
        // startOverlay restores.
        getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).edit().putString("overlay", overlayType.name()).apply();
        try {
            // Pushes the changed layoutParams, such as a new height, to the window; background
            // changes have already taken effect on the view.
            windowManager.updateViewLayout(overlayView, layoutParams);
            viewAttached = true;
        } catch (Exception e) {
            // If the exception message contains "permission", a short friendly toast replaces the
            // raw message.
            viewAttached = false;
            (e.getMessage().contains("permission")
                    ? Toast.makeText(getApplicationContext(), "Permission is needed to show status bar in your device \u263A\uFE0F", Toast.LENGTH_SHORT)
                    : Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG)).show();
        }
        return START_STICKY;
    }

	/**
	 * Tints the frame bitmap imageId with colours (two or more) and shows it as the bar. imageId
	 * must name a bitmap resource here; any other drawable type fails the cast.
	 */
	private void setFrameBackground(int imageId, int[] colours) {
		Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageId, null);
		Bitmap frameBitmap = ((BitmapDrawable)drawable).getBitmap();
		// true runs the tint left to right across the frame's width.
		Bitmap tintedBitmap = applyGradientToBitmap(frameBitmap, colours, true);
		overlayView.setBackground(new BitmapDrawable(getResources(), tintedBitmap));
	}

	public Bitmap copyBitmap(Bitmap bitmap) {
		// Same size and config as the source. The source is recycled after the copy, so callers
		// must not touch the passed bitmap again.
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		new Canvas(bmp).drawBitmap(bitmap, 0f, 0f, null);
		bitmap.recycle();
		return bmp;
	}
	/**
	 * Draws the image, then paints the gradient with SRC_IN so only pixels the image covers are
	 * tinted, and fills the areas the image leaves clear with frameBackColor. top=true runs the
	 * gradient across the width, false down the height. colours needs two or more entries.
	 */
	public Bitmap applyGradientToBitmap(Bitmap image, int[] colours, boolean top) {
		int width = image.getWidth();
		int height = image.getHeight();
		Bitmap bitmap;
		// From Android P the new bitmap takes the image's density, so it draws at the same scale
		// as the frame.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
		{
			DisplayMetrics dm = new DisplayMetrics();
			dm.density = image.getDensity();
			bitmap = Bitmap.createBitmap(dm, width, height, Bitmap.Config.ARGB_8888);
		}
		else
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(image, 0, 0, null);
		Paint paint = new Paint();
		Shader shader;
		if (top) {
			// Example: colours {a, b} and width 200 give a at x=0, an even mix at x=100 and b at
			// x=200. CLAMP holds the end colours beyond both ends.
			shader = new LinearGradient(0, 0, width, 0, colours, null, Shader.TileMode.CLAMP);
		} else {
			shader = new LinearGradient(0, 0, 0, height, colours, null, Shader.TileMode.CLAMP);
		}

		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(0, 0, width, height, paint);
		// DST_OVER paints frameBackColor only beneath existing pixels, filling the areas the
		// tinted frame leaves clear.
		canvas.drawColor(frameBackColor, PorterDuff.Mode.DST_OVER);
		// The canvas bitmap is copied, then recycled by copyBitmap.
		return copyBitmap(bitmap);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        // Cleanup runs only while the overlay is still in a window; the helper removal and
        // StatusBarOverlay.release happen only inside this branch.
        if (overlayView != null && windowManager != null && overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
            // Clearing the background drops the view's reference to any tinted bitmap.
            overlayView.setBackground(null);
            viewAttached = false;
            Log.d(logTag, "View");
            if (StatusBarOverlay.getHelper() != null) {
                windowManager.removeViewImmediate(StatusBarOverlay.getHelper());
            }
            StatusBarOverlay.release();
        }
    }

	public void startOverlay() {
		// Runs before the window setup. startForeground with a fixed id keeps the service in the
		// foreground and shows the notification.
		startForeground(121212, buildNotification());
		boolean isFullscreen = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("fullCheck", true);
		// Defaults to STYLE on first run; valueOf throws if the saved name matches no BarStyle
		// constant.
		overlayType = BarStyle.valueOf(getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getString("overlay", BarStyle.STYLE.name()));
		boolean isPortrait = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("orientation", true);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int windowType;
		// TYPE_APPLICATION_OVERLAY on O and later, TYPE_PHONE on API 25 only, TYPE_TOAST below
		// that.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
			Log.d("TAG", "SDK 25");
			windowType = WindowManager.LayoutParams.TYPE_PHONE;
		}
		else {
			windowType = WindowManager.LayoutParams.TYPE_TOAST;
		}
		int height = getStatusHeight();
		// NOT_TOUCHABLE and NOT_FOCUSABLE let taps and keys pass through the bar to what lies
		// beneath it. LAYOUT_IN_SCREEN places the bar over the status bar area.
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, windowType, flags, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// SHORT_EDGES lets the bar extend into a display cutout along the top edge.
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		if (overlayView == null) {
			overlayView = new TextView(this);
		}
		// Skipped when the view is already showing, so a second startOverlay does not add the same
		// view twice.
		if (!viewAttached) {
			applyOverlay(ViewMode.CREATE);
		}
		// The helper is created only when none exists; if adding its view fails, it is released.
		if (StatusBarOverlay.getHelper() == null) {
			try {
				View view = StatusBarOverlay.init(this, this, isFullscreen, isPortrait);
				windowManager.addView(view, StatusBarOverlay.getHelper().layoutParams);
				Log.d("TAG", "Added fullscreenHelper");
				StatusBarOverlay.refresh();
			} catch (Exception e) {
				StatusBarOverlay.release();
			}
		} else {
			Log.d("TAG", "fullscreenHelper is not null?");
		}
	}

	private void applyOverlay(ViewMode viewMode) {
		// Every call reloads solidColor, frameBackColor and the height from preferences, so saved
		// values override anything set in memory.
		solidColor = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("solidColor", Color.parseColor("#b30059"));
		frameBackColor = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE)
				.getInt("frameBackColor", 0);
		layoutParams.height = getStatusHeight();
		switch (overlayType) {
			case GRADIENT: {
				Log.d("TAG", "gradient start");
				String colorList = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getString("colorArray",
						"-16776961,-16776961");
				assert colorList != null;
				int[] colorArray = parseColorArray(colorList);
				// imageInt is one key shared by the SOLID, GRADIENT and STYLE branches; each reads
				// whichever id was saved last.
				int imageId = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("imageInt", R.drawable.frame1);
				// A stored frame other than frame1 is tinted with the gradient.
				if (imageId != R.drawable.frame1) {
					setFrameBackground(imageId, colorArray);
					break;
				}
				try {
					Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorArray);
					overlayView.setBackground(drawable);
				} catch (Exception e) {
					overlayView.setBackgroundColor(Color.parseColor("#99004d"));
				}
			}
			break;
			case PREMIUM_GRADIENT: {
				Log.d("TAG", "UpdatePremiumGradient");
				String colorList = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getString("pColorArray",
						"-16776961,-16776961");
				int[] colorArray = parseColorArray(colorList);
				try {
					// Premium gradients run top to bottom and are never drawn over a frame.
					Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
					overlayView.setBackground(drawable);
				} catch (Exception e) {
					overlayView.setBackgroundColor(Color.parseColor("#99004d"));
				}
			}
			break;
			case SOLID: {
				Log.d("TAG", "color start");
				int imageId = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("imageInt", R.drawable.frame1);
				if (imageId != R.drawable.frame1) {
					setFrameBackground(imageId, new int[]{solidColor, solidColor});
				} else {
					try {
						overlayView.setBackgroundColor(solidColor);
					} catch (Exception e) {
						overlayView.setBackgroundColor(Color.parseColor("#99004d"));
					}
				}
			}
			break;
			case STYLE: {
				Log.d("TAG", "style start");
				try {
					// With no saved id, the style falls back to R.drawable.img_2.
					int styleId = getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("imageInt", R.drawable.img_2);
					overlayView.setBackgroundResource(styleId);
				} catch (Exception e) {
					overlayView.setBackgroundColor(Color.parseColor("#99004d"));
				}
			}
			break;
			case NOTCH: {
				Log.d("TAG", "notch start");
				// NOTCH also sets solidColor to black in memory only. The saved solidColor is
				// unchanged and is read back on the next call.
				solidColor = Color.BLACK;
				try {
					overlayView.setBackgroundColor(solidColor);
				} catch (IllegalArgumentException e) {
					overlayView.setBackgroundColor(Color.BLACK);
				}
			}
			break;
		}
		try {
			// CREATE adds the view to the window; UPDATE re-lays out a view that is already added.
			if (viewMode == ViewMode.CREATE) {
				windowManager.addView(overlayView, layoutParams);
			} else if (viewMode == ViewMode.UPDATE) {
				windowManager.updateViewLayout(overlayView, layoutParams);
			} else {
				return;
			}
			viewAttached = true;
		} catch (Exception e) {
			viewAttached = false;
			// Same toast rule as onStartCommand, but always LENGTH_LONG.
			Toast.makeText(getApplicationContext(), e.getMessage().contains("permission") ? "Permission is needed to show status bar in your device \u263A\uFE0F" : e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public void onBarStateChanged(boolean hidden) {
        // Hiding only makes the view transparent and marks it detached; the view stays in the
        // window. That is why the showing branch uses UPDATE rather than CREATE.
        if (hidden && overlayView != null && viewAttached) {
            Log.d("TAG", "Screen Changed : remove");
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            windowManager.updateViewLayout(overlayView, layoutParams);
            viewAttached = false;
        } else if (!hidden && overlayView != null && !viewAttached) {
            Log.d("TAG", "Screen Changed : add back");
            // Repaints from the saved preferences, so the bar comes back with the current style
            // and height.
            applyOverlay(ViewMode.UPDATE);
            viewAttached = true;
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
		// Work queued through JobIntentService takes the same path as a started command, and the
		// return value is dropped.
		onStartCommand(intent, 0, 0);
    }

    private int getDefaultStatusBarHeight() {
        Resources r = getResources();
        // Uses the platform's own status_bar_height dimension when it exists.
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return r.getDimensionPixelSize(resourceId);
        }
        // Otherwise the height is 24dp from M on and 25dp before, rounded up to pixels. Density
        // 2.75 with 24dp gives 66; density 1.5 with 25dp gives 37.5, rounded up to 38.
        int defaultDp = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? 24 : 25;
        return (int) Math.ceil(r.getDisplayMetrics().density * defaultDp);
    }

    public int getStatusHeight() {
        // A height saved by SetHeight takes priority over the platform height.
        return getApplicationContext().getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("statusHeight", getDefaultStatusBarHeight());
    }

    private enum ViewMode {
        UPDATE,
        CREATE
    }
}
