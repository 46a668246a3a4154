/*
 * Shows the comment thread for a single post, lets the user write top-level comments or replies,
 * and keeps the list, the input bar and the emoji panel in step. onCreate runs a subclass hook,
 * then builds views, listeners, the comment draft and the keyboard-height probe, and then starts
 * the first page load. Comments are fetched page by page with AsyncTask, keyed by the id of the
 * last comment received, and parsed with Gson into the shared comments list that the adapter
 * displays. Sending reuses one draft object whose parent id, target user and type are switched by
 * the reply menu and reset after each successful send. A returned comment is merged into the list
 * locally when possible, and the list is fully reloaded otherwise.
 */
package com.belvono.help.module.tiezi.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.ItemSelectDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.module.tiezi.adapter.FeedCommentAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.module.tiezi.views.xlistview.XExpandableListView;
import com.belvono.help.module.tiezi.views.xlistview.XExpandableListView.ExpandableListListener;
import com.belvono.help.popupwindow.CommentActionPopup;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TextFormatter;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.EmojiViewPager;
import com.belvono.help.views.EmoticonsEditText;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.MaxLengthWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBangCommentActivity extends BaseActivity implements OnClickListener, OnTouchListener,ExpandableListListener {

	public abstract void showUpdateDialog();
	protected RelativeLayout rootLayout;
	protected XExpandableListView listView;
	protected FeedCommentAdapter commentAdapter;
	protected EmoticonsTextView titleText;
	protected WaitingView loadingView;
	protected ImageView emoteButton, followIcon;
	protected Button sendButton,applyButton;
	protected EmoticonsEditText inputEditText;
	protected EmojiViewPager emojiPager;
	protected View operationLayout,inputLayout,followView,shareView,commentSumBottom;
	protected LinearLayout emoteLayout;
	protected boolean isLoaded=false;
	protected TextView followHint;

	protected BangInfo bangInfo = null;

	/**
	 * Single draft reused for every send: it holds either a top-level comment on the post (parent
	 * "0", ftype 1) or a reply (parent = a comment id, ftype 2), as set by initData, the reply
	 * menu and sendComment.
	 */
	protected BangComment newComment;
	protected BangComment repliedComment;
	/**
	 * Set by the group/child click listeners just before the popup opens; the popup's handlers
	 * read it, so it must not be changed between showing the menu and handling its click.
	 */
	protected BangComment selectedComment;
	/**
	 * Top-level comments in display order; replies live in each item's child list. The adapter is
	 * built on this same list instance, so it is mutated in place and followed by
	 * notifyDataSetChanged.
	 */
	protected List<BangComment> comments = new ArrayList<BangComment>();
	protected CommentActionPopup commentMenu;
	protected ItemSelectDialog actionDialog = null;
	protected boolean isOwner = false;
	protected boolean inputOnly =false;
	protected boolean isDisabled = false;
	protected boolean hideList = false;
	
	/**
	 * Paging cursor sent to the server: "0" starts from the top, and after each non-empty page it
	 * becomes the id of the last comment in the list.
	 */
	private String lastCommentId = "0";
	private int pageSize = 30;
	private boolean hasMore = true;
	/**
	 * True while a pull-to-refresh load is in flight; it makes fetchComments reset the cursor
	 * before loading and clear the list before adding the new page, and it is set back to false
	 * once the response is handled.
	 */
	protected boolean isRefreshing = false;
	
	protected HandyTextView commentCountView;

	protected LayoutInflater layoutInflater;

	protected View headerView;

	
	/**
	 * Hook that runs before initViews and initData, so a subclass can set bangInfo, isOwner,
	 * inputOnly and hideList here; initViews reads the flags and initData dereferences bangInfo,
	 * so bangInfo must be non-null by the end of this call.
	 */
	protected void onStart3()
	{
		
	}
	
	/**
	 * The order matters: flags and bangInfo come from onStart3, views must exist before listeners
	 * and data are attached, and refreshComments needs the adapter created in initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_comment);
		onStart3();
		initViews();
		initListeners();
		initData();
		initHandler();
		refreshComments();

	}

	@Override
	public void onBackPressed() {
		// Back closes the emoji panel if it is showing, and only otherwise closes the screen.
		if(emojiPager.isShown())
			emoteLayout.setVisibility(View.GONE);
		else
			finish();
	}

	/**
	 * Looks up every view, applies the owner/input-only/hide-list flags, and wires the input
	 * field; it depends on the flags already set by onStart3.
	 */
	protected void initViews() {
		layoutInflater = LayoutInflater.from(context);
		loadingView = (WaitingView) findViewById(R.id.loading_view);
		rootLayout = (RelativeLayout) findViewById(R.id.id_helpprofile_root);
		listView = (XExpandableListView) findViewById(R.id.id_helpprofile_lv_list);
		titleText = (EmoticonsTextView) findViewById(R.id.id_input_etv_editertitle);
		emoteButton = (ImageView) findViewById(R.id.id_input_iv_emote);
		sendButton = (Button) findViewById(R.id.id_input_btn_send);
		inputEditText = (EmoticonsEditText) findViewById(R.id.id_input_eet_editer);
		inputEditText.addTextChangedListener(new MaxLengthWatcher(1000, inputEditText));
		emojiPager = (EmojiViewPager) findViewById(R.id.id_input_eiv_input);
		emoteLayout = (LinearLayout) findViewById(R.id.id_input_layout_emote);
		inputLayout = findViewById(R.id.id_helpprofile_layout_input);
		// The count header is inflated without a parent and added to the list below, before
		// initData calls setAdapter; older Android versions require header views to be added
		// before an adapter is set.
		headerView = layoutInflater.inflate(R.layout.include_comment_head, null);
		commentCountView = (HandyTextView) headerView.findViewById(R.id.id_help_comment_sum);
		commentSumBottom = headerView.findViewById(R.id.id_help_comment_sum_buttom);
		applyButton = (Button) findViewById(R.id.id_btn_apply);
		operationLayout = findViewById(R.id.id_helpprofile_layout_operation);
		followIcon = (ImageView) findViewById(R.id.id_operation_iv_follow_icon);
		followHint = (TextView) findViewById(R.id.id_operation_iv_follow_hint);
		followView = findViewById(R.id.id_operation_iv_follow_view);
		shareView = findViewById(R.id.id_operation_iv_share_view);

		// The post owner sees the share action instead of follow; any other user sees follow
		// instead of share.
		if (isOwner) {
	    	followView.setVisibility(View.GONE);
	    	shareView.setVisibility(View.VISIBLE);
		} else {
	    	followView.setVisibility(View.VISIBLE);
	    	shareView.setVisibility(View.GONE);
		}
		
		if (inputOnly) {
			inputLayout.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.GONE);
		} 
		
		// Subclass hook, called once all views have been looked up but before the header is
		// attached.
		showUpdateDialog();
		
	
		listView.addHeaderView(headerView);
		
		if(hideList)
			listView.setVisibility(View.GONE);

		// Consumes IME_NULL, which is the action id reported for a hardware Enter key, so Enter
		// does not trigger any editor action; all other actions fall through.
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_NULL){
					return true;
				}
				return false;
			}
		});

		// Touching the field while the emoji panel is open swaps the panel for the soft keyboard;
		// returning false still lets the field handle the touch normally.
		inputEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emojiPager.isShown()) {
					inputEditText.requestFocus();
					showKeyboard();
					emoteLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}	
	

	// Scrolls the list so the tapped item stays visible above the soft keyboard
	private void scrollToChild(final View childView, final ExpandableListView parent,final int groupPosition, final int childrenPosition) {
		LogUtils.logDebug("jsy groupPosition  "+groupPosition+" childPosition "+childrenPosition+"");
	    final View item = childView;
	    // Posting to the item defers the measurement until the view has been laid out, so
	    // getLocationInWindow reports a real position.
	    item.post(new Runnable() {
	        @Override
	        public void run() {
	            int[] xy = new int[2];
	            item.getLocationInWindow(xy);
	            // Window y of the item's bottom edge, which is later compared with the visible
	            // area above the keyboard.
	            final int scrollY = xy[1] + item.getHeight();
	            listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtils.logDebug("jsy scrollBy  bottom "+scrollY+" mScreenHeight"+screenHeight+" mSoftKeyboardHeight"+softKeyboardHeight);
						// Scrolls only once a keyboard height over 100 px has been recorded.
						// Example: item bottom 1500, window height 1920, keyboard 820 gives 1500 -
						// 1920 + 820 + 50 = 450 px of scroll, leaving the item 50 px above the
						// keyboard. The 400 ms delay gives the keyboard time to open before this
						// runs.
						if(softKeyboardHeight>100){
							int scy=scrollY - screenHeight + softKeyboardHeight+50;
							listView.smoothScrollBy(scy, 200);
						}
					}
	            }, 400);
	        }
	    });

	}
	
	/**
	 * Keyboard height and window height, both in pixels, written by the layout listener in
	 * initHandler and read by scrollToChild and scrollToReply; both stay 0 until the first layout
	 * pass.
	 */
	private int softKeyboardHeight=0;
	private int screenHeight=0;
	protected boolean needScrollToReply=false;
	/**
	 * Estimates the soft keyboard height from layout changes; the listener stays registered until
	 * a keyboard over 100 px tall is seen, then removes itself, so the first such height is kept
	 * for the rest of the screen's life.
	 */
	private void initHandler() {
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				// The local variable hides the field: the keyboard calculation uses the root view
				// height, while the field is given the decor view height.
				int screenHeight = rootLayout.getRootView().getHeight();
				BaseBangCommentActivity.this.screenHeight=getWindow().getDecorView().getHeight();
				// Keyboard height is the root height minus the visible frame height, e.g. 1920 -
				// (1100 - 0) = 820 px; with no keyboard the difference stays small and under the
				// 100 px threshold.
				softKeyboardHeight = screenHeight - (r.bottom - r.top);
				
				LogUtils.logDebug("jsy  addOnGlobalLayoutListener mSoftKeyboardHeight "+softKeyboardHeight);
				if (softKeyboardHeight>100) {
					rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}

		});
		
	}



	/**
	 * Both send and emoji buttons are handled by this activity's onClick, and pull-to-refresh and
	 * load-more callbacks come back through onRefresh and onLoadMore.
	 */
	protected void initListeners() {
		sendButton.setOnClickListener(this);
		emoteButton.setOnClickListener(this);
		registerForContextMenu(listView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Public and taking a View so it can be bound as a click handler; swaps the action bar for the
	 * input bar and opens the keyboard.
	 */
	public void onToComment(View view){
		operationLayout.setVisibility(View.GONE);
		inputLayout.setVisibility(View.VISIBLE);
		showKeyboard();
	}

	/**
	 * Creates the draft as a top-level comment on the post aimed at the post's author, builds the
	 * emoji pages, and sets up the adapter and the click handling on comments.
	 */
	protected void initData() {
		newComment = new BangComment();
		newComment.setInfo_id(bangInfo.getBang_id());
		// If the post has no author object, one is made from the created-account id alone, so that
		// the draft and later resets always have a destination user.
		if(bangInfo.getCreate_user()==null) {
			BaseUserInfo u = new BaseUserInfo();
			u.accountId = bangInfo.getCreatedAccount();
			bangInfo.setCreate_user(u);
		} 
		newComment.setDst_user(bangInfo.getCreate_user());
		newComment.setParent_id("0");
		newComment.setFtype(1);

		ArrayList<ArrayList<String>> emoticonsList = new ArrayList<ArrayList<String>>();
		// Splits the emoticons into pages of 20, rounding up: 45 emoticons give 45 / 20 + 1 = 3
		// pages, and 40 give exactly 2.
		int page_count = 0;
		if(TextFormatter.emoticons.length%20==0)
			page_count = TextFormatter.emoticons.length/20;
		else
			page_count = TextFormatter.emoticons.length/20 + 1;

		for(int i=0; i<page_count; i++) {
			ArrayList<String> list = new ArrayList<String>();
			for(int j=0; j<20; j++) {
				if(i*20+j<TextFormatter.emoticons.length) {
					list.add(TextFormatter.emoticons[i*20+j]);
				} 
			} 

			// Each page ends with a delete entry after its emoticons, so with 45 emoticons the
			// pages hold 21, 21 and 6 items.
			list.add("delete_expression");
			emoticonsList.add(list);
		} 

		emojiPager.setData(emoticonsList);
		emojiPager.setmEditTextContent(inputEditText);

		commentAdapter = new FeedCommentAdapter(context, comments);
		listView.setAdapter(commentAdapter);
		listView.setGroupIndicator(null);
		// Tapping a top-level comment opens the reply/report menu, except for the user's own
		// comments or while actionDialog is showing; a position beyond the list is ignored.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if(comments!=null&&comments.size()>groupPosition){ 
					selectedComment = comments.get(groupPosition);
					
					// Own comments are detected by comparing the author's id with the logged-in
					// user's id, so the current user must be logged in here.
					if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId())) {
						return true;
					}
					if(actionDialog!=null&&actionDialog.isShowing()){
						return true;
					}
					showCommentMenu(v,parent,groupPosition,-1);
				}
				// Always returns true, which also stops the list from collapsing or expanding the
				// group on tap; groups are kept expanded by the expandGroup loops instead.
				return true;
			}
		});
		   
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(comments!=null&&comments.size()>groupPosition){ 
					selectedComment = comments.get(groupPosition);
					 // The selected comment becomes the tapped reply inside the group, so a reply
					 // to a reply targets that inner comment.
					 selectedComment=(BangComment) selectedComment.getChild_comments().get(childPosition);
					
					if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId())) {
						return true;
					}
					if(actionDialog!=null&&actionDialog.isShowing()){
						return true;
					}
					showCommentMenu(v,parent,groupPosition,childPosition);
				}
				return true;
			}
		});
	}

	/**
	 * Closes the keyboard and shows a bottom popup with two actions: the first prepares the draft
	 * as a reply to selectedComment, and the second opens the report screen for it. The popup is
	 * created once and reused, with its items set again on every call.
	 */
	protected void showCommentMenu(final View clickedView, final ExpandableListView parent, final int groupPosition, final int childPosition) {
		hideKeyboard();
		if(commentMenu==null) {
			commentMenu = new CommentActionPopup(this);
		}


		commentMenu.setItems("回复", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				titleText.setVisibility(View.GONE);
				final String id = selectedComment.getCreate_user().getNick();
				final String commentid = selectedComment.getId();
				// Turns the draft into a reply: the parent becomes the selected comment and the
				// target becomes its author. addComment later looks up this parent id only among
				// top-level comments, so a reply to an inner reply is not found there and triggers
				// a full reload after sending.
				newComment.setParent_id(commentid);
				newComment.setDst_user(selectedComment.getCreate_user());
				newComment.setFtype(2);
				//回复@
				if(id != null){
					String content = "回复:" + id;
					inputEditText.requestFocus();
					inputEditText.setHint(content);
					showInputPanel();
					// Root id is set only when the author has a nickname; in that case the input
					// bar is also opened.
					newComment.setRoot_id("1");
				} 
				// Scrolls the tapped row above the keyboard that is being opened.
				scrollToChild(clickedView,parent,groupPosition,childPosition);
			}

		},"举报",new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reports the selected comment by its id and its author's account id.
				UserReportActivity.startCommentReport(context, selectedComment.getId(), selectedComment.getCreate_user().accountId);
			}

		}); 


		commentMenu.prepare();
		commentMenu.showAtLocation(clickedView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Loads one page of comments for the post off the main thread and merges it in onPostExecute;
	 * whether it replaces or appends depends on isRefreshing.
	 */
	protected void fetchComments() {

		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return loadComments(params);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Resetting the cursor in onPreExecute, on the main thread before doInBackground
				// reads it, makes a refresh always start from the first page.
				if(isRefreshing){
					lastCommentId = "0";
					hasMore=true;
				}
			}

			protected String loadComments(Void... params) {
				ServerApi serverApi = ServerApi.getInstance(context);
				String result = null;
				if(serverApi!=null) {
					// Requests pageSize comments after lastCommentId for this post; the result is
					// null if no ServerApi instance is available.
					result = serverApi.getComments(52,bangInfo.getBang_id(), lastCommentId, pageSize);
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				List<BangComment> cs = null;
				if(result != null) {
					try{
						String js = (String) result;
						JSONObject jo = new JSONObject(js);
						Gson gson = new Gson();
						Result_Http_Entity e = gson.fromJson(js, Result_Http_Entity.class);
						// Only a response whose envelope reports success has its "data" field
						// parsed as a comment list; a failure or a parse error leaves cs null.
						if(e.isSuccess()) {
							cs = gson.fromJson(jo.optString("data"), new TypeToken<List<BangComment>>(){}.getType());
						} 

					}catch (JSONException e) {
						e.printStackTrace();
					} 

					// An empty or failed page leaves the list untouched, so on a refresh the old
					// comments stay on screen; the loading indicators are still stopped below.
					if(cs!=null&&cs.size()>0){
						// On refresh the old list is cleared only now that a replacement page has
						// arrived.
						if(isRefreshing) comments.clear();
						comments.addAll(cs);
						if(commentAdapter==null){
							commentAdapter = new FeedCommentAdapter(context, comments);
							listView.setAdapter(commentAdapter);
						}else{
							commentAdapter.notifyDataSetChanged();
						}
						// Every group is expanded so replies are always shown under their parent.
						for (int i = 0, count = commentAdapter.getGroupCount(); i < count; i++) {
							listView.expandGroup(i);
				        }
						// The cursor moves to the last comment now in the list, so the next
						// load-more asks for comments after it.
						lastCommentId = comments.get(comments.size()-1).getId();
						if(comments.size()<pageSize) {
						}
						scrollToReply();
					}
				} 
				// Cleared even when nothing was loaded, so a later load-more call appends rather
				// than clearing the list.
				isRefreshing=false;
				finishLoading();

			}

		});
	}
	

	/**
	 * Runs at most once per flag set: after 500 ms it puts flat list position 2 at an offset of
	 * the window height minus 225 dp from the top, then clears needScrollToReply.
	 */
	private void scrollToReply() {
		if (needScrollToReply) {
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
					listView.setSelectionFromTop(2,screenHeight - CommonUtils.dpToPx(BaseBangCommentActivity.this, 225.0F));
					}catch(Exception e){
						e.printStackTrace();
					}
					needScrollToReply=false;
				}
			}, 500);
		}
	}

	/**
	 * Pull-to-refresh entry: reloads from the first page and replaces the list.
	 */
	protected void refreshComments() {
		isRefreshing=true;	
		fetchComments();

	}

	/**
	 * Load-more entry: fetches the page after lastCommentId and appends it.
	 */
	public void loadMoreComments() {
		isRefreshing=false;
		fetchComments();
	}

	/**
	 * Merges a comment returned by the server into the list without a reload. Top-level comments
	 * (ftype 1) go to the top and increase the count, and the method returns true. A reply is
	 * added under the top-level comment whose id equals its parent id; if none matches, or the
	 * list is empty, it is shown as a top-level item and false is returned, which sendComment
	 * answers with a full refresh.
	 */
	public boolean addComment(BangComment comment) {
		boolean state = false;
		if(comment.getFtype()==1){
			if(comments ==null) {
				comments = new ArrayList<BangComment>();
				comments.add(comment);
				commentAdapter = new FeedCommentAdapter(context, comments);
				listView.setAdapter(commentAdapter);
				lastCommentId = comment.getId();
			} else {
				// New top-level comments go first; the cursor only changes when this is the sole
				// item, because paging continues from the oldest loaded comment.
				comments.add(0, comment);
				if(comments.size()==1) {
					lastCommentId = comment.getId();
				} 
				if(commentAdapter==null){
					commentAdapter = new FeedCommentAdapter(context, comments);
					listView.setAdapter(commentAdapter);
				}else{
					commentAdapter.notifyDataSetChanged();
				}
				for (int i = 0, count = commentAdapter.getGroupCount(); i < count; i++) {
					listView.expandGroup(i);
		        }
				// Scrolls to the first row after the header views, where the new comment now sits.
				listView.smoothScrollToPosition(listView.getHeaderViewsCount());
			}
			
			// The count is kept locally on the post and shown in the header, and the header's
			// empty-state view is hidden.
			bangInfo.setComment_num(bangInfo.getComment_num() + 1);
			commentCountView.setText(bangInfo.getComment_num() + "");
			commentSumBottom.setVisibility(View.GONE);
			state = true;
		} else {
			// An empty list is replaced by a new one holding the reply; state stays false, so the
			// caller still reloads.
			if(comments ==null||(comments!=null&&comments.size()==0)) {
				comments = new ArrayList<BangComment>();
				comments.add(comment);
				commentAdapter = new FeedCommentAdapter(context, comments);
				listView.setAdapter(commentAdapter);
			} else {
				boolean insertSuccess = false;
				int i = 0;
				for(BangComment c : comments) {
					// Matches by id only against top-level comments; the reply is appended to the
					// end of the first match's children, creating the child list if it is missing.
					if(c.getId().equals(comment.getParent_id())) {
						if (c.getChild_comments() == null) {
							c.setChild_comments(new ArrayList<BangComment>());
						}
						
						c.getChild_comments().add(comment);
						LogUtils.logVerbose("插入成功 getParent_id:" + c.getId());
						insertSuccess = true;
						break;
					} else {
						i++;
					}
				}

				state = insertSuccess;

				// The reply is kept visible as a top-level item until the refresh triggered by the
				// false result.
				if(!insertSuccess) { 
					//未在列表查到父评论，就增加新的
					comments.add(comment);
				}

				if(commentAdapter==null){
					commentAdapter = new FeedCommentAdapter(context, comments);
					listView.setAdapter(commentAdapter);
				}else{
					commentAdapter.notifyDataSetChanged();
				}
				for (int j = 0, count = commentAdapter.getGroupCount(); j < count; j++) {
					listView.expandGroup(j);
		        }
			
			}

		} 
		return state;
	}



	

	/**
	 * Posts newComment in the background. On success it merges the returned comment (or reloads),
	 * resets the draft to a top-level comment on the post and restores the action bar; on any
	 * failure it puts the text back into the input.
	 */
	protected void sendComment() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return sendCommentInBackground(params);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected String sendCommentInBackground(Void... params) {
				ServerApi serverApi = ServerApi.getInstance(context);
				String result = null;
				if(serverApi!=null) {
					result = serverApi.sendComment(newComment);
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				boolean sent = false;
				try{
					if(result != null) {
						String js = (String) result;
						JSONObject jo = new JSONObject(js);
						Gson gson = new Gson();
						Result_Http_Entity e = gson.fromJson(js, Result_Http_Entity.class);
						if(e.isSuccess()) {
							sent = true;
							repliedComment = gson.fromJson(jo.optString("data"), BangComment.class);
							//添加评论
							if(repliedComment != null) {
								// A null comment or a failed local merge falls back to reloading
								// from the first page.
								if(!addComment(repliedComment)) {
									refreshComments();
								} 
							} else {
								refreshComments();
							}
							// Resets the draft to the defaults set in initData, so the next send
							// is a top-level comment unless the reply menu is used again.
							newComment.setParent_id("0");
							newComment.setDst_user(bangInfo.getCreate_user());
							newComment.setFtype(1);

							titleText.setText(null);
							titleText.setVisibility(View.GONE);
							inputEditText.setText(null);
							//关闭软键盘
							if(emojiPager.isShown()) {
								emoteLayout.setVisibility(View.GONE);
							} else {
								hideKeyboard();
							} 

							inputLayout.setVisibility(View.GONE);
							operationLayout.setVisibility(View.VISIBLE);
						}
					}

				}catch(JSONException e){
					e.printStackTrace();
					LogUtils.logVerbose(e.getMessage());
				}
				// onClick cleared the field before sending, so on failure the draft content is
				// restored for another try.
				if(!sent) {
					inputEditText.setText(newComment.getContent());
				}

			}

		});
	}

	/**
	 * Emoji button toggles between the emoji panel and the keyboard; send validates, copies the
	 * text into the draft, clears the field and starts sendComment.
	 */
	@Override
	public void onClick(View v) {
		Bundle extra = new Bundle();
		switch (v.getId()) {
		case R.id.id_input_iv_emote:
			if(emojiPager.isShown()){
				inputEditText.requestFocus();
				showKeyboard();
				emoteLayout.setVisibility(View.GONE);
			}else{
				inputEditText.clearFocus();
				hideKeyboard();
				showEmotePanel();
			}
			break;
		case R.id.id_input_btn_send:
			String replyContent=inputEditText.getText().toString();
			LogUtils.logVerbose("replyContent:"+replyContent);
			if(TextUtils.isEmpty(replyContent)){
				showStatusToast("请输入评论内容",ToastUtils.ToastStatus.ERROR);
				inputEditText.requestFocus();
				break;
			} 

			// The field is cleared before the request finishes; the text lives on in newComment
			// and is restored by sendComment if sending fails.
			inputEditText.setText(null);
			
			newComment.setContent(replyContent);
			hideKeyboard();
			sendComment();
			inputEditText.setHint("说点什么吧！");
			inputEditText.clearFocus();
			
			break;
		case R.id.id_input_eet_editer:
			showKeyboard();
			break;
		
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * The panel is shown 100 ms later on the app handler instead of right away, so it becomes
	 * visible after the hideKeyboard call made just before it.
	 */
	protected void showEmotePanel(){
		JHDApp.getInstance().getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				emoteLayout.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	protected void showInputPanel(){
		JHDApp.getInstance().getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				operationLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				showKeyboard();
			}
		}, 100);
	}

	/**
	 * Any open emoji panel is closed first, so the keyboard and the panel are never both open.
	 */
	protected void showKeyboard() {
		if (emojiPager.isShown()) {
			emoteLayout.setVisibility(View.GONE);
		}
		
		inputEditText.requestFocus();
		// 打开软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, 0);
	}

	/**
	 * Hides the keyboard only when some view has focus and is attached to a window; any error from
	 * the input manager is caught and printed.
	 */
	protected void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			try{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Back closes the emoji panel and clears the title, and for non-owners also hides the input
	 * bar; with no panel open it goes to onClickLeft. Other keys go to the superclass, while back
	 * always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(emojiPager.isShown() || emojiPager.isShown()){
				titleText.setText(null);
				titleText.setVisibility(View.GONE);
				emoteLayout.setVisibility(View.GONE);

				// Owners keep the input bar visible after the panel is closed.
				if(!isOwner) {
					inputLayout.setVisibility(View.GONE);
				} 
			} else {
				onClickLeft(null);
			} 

			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	


	/**
	 * Message 2001 clears the title and restores the bottom bar to its default for the mode: the
	 * input bar in input-only mode, otherwise the action bar.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2001: {
				titleText.setText(null);
				titleText.setVisibility(View.GONE);
				if (inputOnly) {
					operationLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				} else {
					operationLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				}
				break;
			} 
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Ends both the pull-to-refresh and load-more indicators, since one method serves both kinds
	 * of load, and updates the refresh-time label.
	 */
	private void finishLoading(){
		isRefreshing=false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * XExpandableListView callbacks, each mapped onto a full reload or the next page.
	 */
	@Override
	public void onRefresh() {
			refreshComments();	
	}

 

	@Override
	public void onLoadMore() {
		loadMoreComments();
	}

}
