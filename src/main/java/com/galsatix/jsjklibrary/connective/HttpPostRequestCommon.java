/*
 * Sends form-encoded POST requests and loads images with Volley. POST results go to an Android
 * Handler, and image results go straight to an ImageView or a CallbackBundle. The constructors
 * create one static RequestQueue on first use, and every later instance reuses it. POST replies
 * come back as a Message whose what is Constants.OK with the response text, or Constants.ERR with
 * the error text. Image methods either queue a one-off ImageRequest or go through this instance's
 * ImageLoader, whose BitmapCache keeps bitmaps in memory and writes them to disk when a save path
 * was registered for the URL.
 */
package com.galsatix.jsjklibrary.connective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.jsjklibrary.common.Constants;
import com.galsatix.jsjklibrary.utils.BitmapUtil;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a Volley queue for form POSTs and image loading; all instances share one queue.
 */
public class HttpPostRequestCommon {
	/**
	 * Target of both getStringVolley methods; only the constructors taking a url set it.
	 */
	private String url;

	private Context mContext;

	// 所有实例共用一个请求队列（及其调度线程）
	static RequestQueue mQueue;
	/**
	 * Created together with bitmapCache on the first cached image load and kept per instance, so
	 * two instances keep separate memory caches even though they share mQueue.
	 */
	ImageLoader imageLoader;
	BitmapCache bitmapCache;

	/**
	 * The queue is built from the first Context passed to any instance; later contexts are only
	 * stored in mContext.
	 */
	public HttpPostRequestCommon(Context context) {
		this.mContext = context;
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}
	}

	public HttpPostRequestCommon(Context context, String url) {
		this(context);
		this.url = url;
	}

	/**
	 * Queues a POST at once; the result reaches callBackHandler with msg.arg1 set to handlerType.
	 */
	public HttpPostRequestCommon(Context mContext,
			HashMap<String, String> data, Handler callBackHandler, String url,
			int handlerType) {
		this(mContext, url);
		getStringVolley(data, callBackHandler, handlerType);
	}

	/**
	 * 访问服务器，取得数据
	 * 
	 * @param data
	 *            请求参数
	 * @param callBackHandler
	 *            回调的Handler
	 */
	public void getStringVolley(final HashMap<String, String> data,
			final Handler callBackHandler) {
		// The Message is taken before queueing and filled by whichever listener Volley calls,
		// which with Volley's default delivery runs on the main thread, then sent to
		// callBackHandler.
		final Message msg = callBackHandler.obtainMessage();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						msg.what = Constants.OK;
						msg.obj = response; // 回传的数据 json
						callBackHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						msg.what = Constants.ERR;
						msg.obj = error.toString(); // 回传的数据 json
						callBackHandler.sendMessage(msg);
						System.out.println("sorry,Error : " + error.toString());
					}
				}) {
			// Volley url-encodes this map into the POST body; a null or empty map sends no body.
			protected Map<String, String> getParams() throws AuthFailureError {
				return data;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 访问服务器，取得数据
	 * 
	 * @param data
	 *            请求参数
	 * @param callBackHandler
	 *            回调的Handler
	 * @param handlerType
	 *            类型
	 */
	public void getStringVolley(final HashMap<String, String> data,
			final Handler callBackHandler, final int handlerType) {
		// Same flow as the two-argument form, but arg1 carries handlerType on success and failure,
		// so one Handler can tell requests apart: a request sent with 3 arrives with msg.arg1 == 3
		// whether what is OK or ERR.
		final Message msg = callBackHandler.obtainMessage();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						msg.what = Constants.OK;
						msg.arg1 = handlerType;
						msg.obj = response; // 回传的数据 json
						callBackHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						msg.what = Constants.ERR;
						msg.arg1 = handlerType;
						msg.obj = error.toString(); // 回传的数据 json
						callBackHandler.sendMessage(msg);
						System.out.println("sorry,Error : " + error.toString());
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return data;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * For non-http URLs the default image is set at once and nothing is loaded. On failure the
	 * error image is shown, otherwise the default, and with both 0 the view keeps what it had.
	 * width and height cap the decoded size.
	 */
	public void loadImageForListWithCache(final ImageView imgView,
			final int defaultImageResId, final int errorImageResId,
			String url, final String savePath, final String fileName,
			int width, int height) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageListener listener = new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (errorImageResId != 0) {
						imgView.setImageResource(errorImageResId);
					} else if (defaultImageResId != 0) {
						imgView.setImageResource(defaultImageResId);
					}
				}

				@Override
				public void onResponse(ImageContainer container,
                                       boolean isImmediate) {
					// ImageLoader first calls onResponse with a null bitmap when the image is not
					// in memory, so the default acts as a placeholder until a second call brings
					// the bitmap.
					if (container.getBitmap() != null) {
						imgView.setImageBitmap(container.getBitmap());
						imgView.postInvalidate();
					} else {
						if (defaultImageResId != 0) {
							imgView.setImageResource(defaultImageResId);
						}
					}
				}
			};
			loadImage(url, savePath, fileName, width, height, listener);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * Registers the disk target before get, because putBitmap, which ImageLoader calls after a
	 * download, reads it; an image already in the memory cache is served without putBitmap, so no
	 * file is written for it.
	 */
	private void loadImage(String url, String savePath, String fileName,
			int width, int height, ImageListener listener) {
		// The loader and its cache are created once; each image keeps its own savePath and fileName.
		if (imageLoader == null) {
			bitmapCache = new BitmapCache();
			// The loader uses the shared mQueue.
			imageLoader = new ImageLoader(mQueue, bitmapCache);
		}
		// A later call for the same url replaces its path; null savePath or fileName, as
		// loadImageForList passes, are stored but skipped by the empty checks in putBitmap.
		bitmapCache.setFile(url, savePath, fileName);
		imageLoader.get(url, listener, width, height);
	}

	/**
	 * Memory cache for ImageLoader that also saves downloads to disk; entries in files are never
	 * removed, so it holds one per distinct url registered.
	 */
	public class BitmapCache implements ImageCache {

		// 每张图片的保存位置：图片地址 → {savePath, fileName}
		private Map<String, String[]> files = new HashMap<String, String[]>();

		public void setFile(String url, String savePath, String fileName) {
			files.put(url, new String[]{savePath, fileName});
		}

		private LruCache<String, Bitmap> mCache;

		{
			// 建立一个缓存大小区域
			int maxSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 6;
			// Sizes are counted in KB, and the limit is one sixth of the heap: a 201326592-byte
			// heap gives 201326592 / 1024 / 6 = 32768 KB.
			mCache = new LruCache<String, Bitmap>(maxSize) {
				// Cost in KB to match the limit: a 480x800 ARGB_8888 bitmap has 1920 row bytes, so
				// it counts as 1920 * 800 / 1024 = 1500.
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// 存入的Bitmap的大小
					return value.getRowBytes() * value.getHeight() / 1024;
				}
			};
		}

		@Override
		public Bitmap getBitmap(String key) {
			return mCache.get(key);
		}

		/**
		 * Before caching, writes the bitmap to savePath + fileName for each registered url the key
		 * ends with, unless that file already exists; the two parts are joined with no separator,
		 * so savePath needs its trailing slash, as in "cache/img/" + "a.png".
		 */
		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			// 加入缓存
			for (Map.Entry<String, String[]> file : files.entrySet()) {
				// Volley's cache key ends with the image URL.
				String savePath = file.getValue()[0], fileName = file.getValue()[1];
				if (key.endsWith(file.getKey()) && !TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
					String filePath = savePath + fileName;
					boolean saved = new File(filePath).exists();
					if (!saved) {
						BitmapUtil.saveBitmap(savePath, filePath, bitmap);
					}
				}
			}
			mCache.put(key, bitmap);
		}
	}

	/**
	 * Fixed 480x800 limit and no disk copy; on failure with errorImageResId 0 the view is left
	 * unchanged, and non-http URLs get the default image.
	 */
	public void loadImageForList(final ImageView imgView,
			final int defaultImageResId, final int errorImageResId, String url) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageListener listener = new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (errorImageResId != 0) {
						imgView.setImageResource(errorImageResId);
					}
				}

				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					if (container.getBitmap() != null) {
						imgView.setImageBitmap(container.getBitmap());
						imgView.postInvalidate();
					} else {
						if (defaultImageResId != 0) {
							imgView.setImageResource(defaultImageResId);
						}
					}
				}
			};
			loadImage(url, null, null, 480, 800, listener);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * A one-off ImageRequest that skips the memory cache; the size limit is the view's current
	 * width and height, which are 0 before layout, and Volley then decodes at full size. Both
	 * failure and non-http URLs show the default image.
	 */
	public void loadImageForSingle(final ImageView imgView, String url,
			final int defaultImageResId, int errorImageResId) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								imgView.setImageBitmap(response);
								imgView.postInvalidate();
							} else {
								if (defaultImageResId != 0) {
									imgView.setImageResource(defaultImageResId);
								}
							}
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageResource(defaultImageResId);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * Sends the same request and applies the same fallbacks as the four-argument overload.
	 */
	public void loadImageForSingle(final ImageView imgView, String url,
			final int defaultImageResId, int pathType,int ratioScopeOfScreen) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								imgView.setImageBitmap(response);
								imgView.postInvalidate();
							} else {
								if (defaultImageResId != 0) {
									imgView.setImageResource(defaultImageResId);
								}
							}
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageResource(defaultImageResId);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * Writes the download to savePath + fileName only if no file exists there yet, so an existing
	 * file is not replaced; failure shows the error image, and a non-http URL shows the default.
	 */
	public void loadImageForSingleWithCache(final ImageView imgView,
			String url, final int defaultImageResId, final int errorImageResId,
			final String savePath, final String fileName) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {

							if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
								String filePath = savePath + fileName;
								boolean saved = new File(filePath).exists();
								if (!saved) {
									BitmapUtil.saveBitmap(savePath, filePath,
											response);
								}
							}
							imgView.setImageBitmap(response);
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageResource(errorImageResId);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * callback must not be null. It gets false on failure or a non-http URL, true only when a new
	 * file was written, and nothing when the image loads but the file exists or the path is empty.
	 */
	public void loadImageForSingleWithCache(final ImageView imgView,
			String url, final int defaultImageResId, final int errorImageResId,
			final String savePath, final String fileName,
			final CallbackBundle<Boolean> callback) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {

							if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
								String filePath = savePath+fileName;
								boolean saved = new File(filePath).exists();
								if (!saved) {
									BitmapUtil.saveBitmap(savePath, filePath,
											response);
									callback.callback(true);
								}
							}
							L.d("kkk", " response = " + response);
							imgView.setImageBitmap(response);
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageResource(errorImageResId);
							callback.callback(false);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageResource(defaultImageResId);
			callback.callback(false);
		}
	}
	/**
	 * 加载头像圆形处理
	 * @param imgView
	 * @param url
	 * @param defaultImageResId
	 * 			默认的图片
	 * @param errorImageResId
	 * 			加载失败的图片
	 * @param savePath
	 * @param fileName
	 * @param callbackBundle
	 */
	public void loadAvatarImageForSingleWithCache(final ImageView imgView,
			String url, final int defaultImageResId, final int errorImageResId,
			final String savePath,final String fileName ,final CallbackBundle<Boolean> callbackBundle){
		// Unlike the other single loaders, the download is dropped and the default shown when
		// savePath or fileName is empty; callbackBundle may be null, and a non-http URL shows the
		// default with no callback.
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (!TextUtils.isEmpty(savePath)&&!TextUtils.isEmpty(fileName)) {
								String filePath = savePath + fileName;
								// Each download is rounded, written over the file and shown.
								imgView.setImageBitmap(BitmapUtil.saveAvatarBitmap(response,savePath,
										filePath));
								if(callbackBundle!=null){
									callbackBundle.callback(true);
								}
							} else {
								imgView.setImageResource(defaultImageResId);
							}
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageResource(errorImageResId);
							if(callbackBundle!=null){
								callbackBundle.callback(false);
							}
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageResource(defaultImageResId);
		}
	}
	/**
	 * Bitmap-fallback form of the resId variant: defaultImage is shown on failure and for non-http
	 * URLs, and an existing file is left as it is.
	 */
	public void loadImageForSingleWithCache(final ImageView imgView,
			String url, final Bitmap defaultImage, final String savePath,
			final String fileName) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
								String filePath = savePath+fileName;
								boolean saved = new File(filePath).exists();
								if (!saved) {
									BitmapUtil.saveBitmap(savePath, filePath,
											response);
								}
							}
							imgView.setImageBitmap(response);
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageBitmap(defaultImage);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageBitmap(defaultImage);
		}
	}

	/**
	 * callback must not be null; unlike the resId form, a non-http URL shows defaultImage without
	 * calling it, and success reaches it only when a new file is written.
	 */
	public void loadImageForSingleWithCache(final ImageView imgView,
			String url, final Bitmap defaultImage, final String savePath,
			final String fileName, final CallbackBundle<Boolean> callback) {
		if (GeneralUtil.isHttpUrl(url)) {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
								String filePath = savePath+fileName;
								boolean saved = new File(filePath).exists();
								if (!saved) {
									BitmapUtil.saveBitmap(savePath,
											filePath, response);
									callback.callback(true);
								}
							}
							imgView.setImageBitmap(response);
						}
					}, imgView.getWidth(), imgView.getHeight(),
					Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							imgView.setImageBitmap(defaultImage);
							callback.callback(false);
						}
					});
			mQueue.add(imageRequest);
		} else {
			imgView.setImageBitmap(defaultImage);
		}
	}

	/**
	 * Shares the lazily built loader and cache with loadImage and registers the disk path the same
	 * way. Here get without a size decodes at full size and keys the cache apart from sized loads
	 * of the same url, and a loaded bitmap goes to callback instead of the view.
	 */
	public void loadImageForListWithCacheAndCallback(ImageView imgView,
			int defaultImageResId, int errorImageResId, String url, String savePath,
			String fileName ,CallbackBundle callback) {
		// This shares the lazily built loader with loadImage; the image keeps its own disk path.
		if (imageLoader == null) {
			bitmapCache = new BitmapCache();
			imageLoader = new ImageLoader(mQueue, bitmapCache);
		}
		bitmapCache.setFile(url, savePath, fileName);
		ImageListener listener = JSImageLoader.getImageListener(imgView,
				defaultImageResId, errorImageResId,callback);
		imageLoader.get(url, listener);
	}
}
