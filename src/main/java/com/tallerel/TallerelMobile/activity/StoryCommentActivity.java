package com.tallerel.TallerelMobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.CommentAdapter;
import com.tallerel.TallerelMobile.model.Comment;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.GmStrings;
import com.tallerel.TallerelMobile.types.EngagementType;

import java.util.ArrayList;

/**
 * Shows a story's comment thread with paging, swipe refresh, replies, votes and a bottom panel for
 * new comments. Every request is keyed by streamId.
 */
public class StoryCommentActivity
	extends AppCompatActivity
	implements SwipeRefreshLayout.OnRefreshListener,
		CommentAdapter.ReplyListener,
		CommentAdapter.VoteListener
{

	private static final String TAG = StoryCommentActivity.class.getSimpleName();
	
	private StoryCommentActivity activity;
	private Resources resources;
	
	private AuthManager session;
	
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout swipeLayout;
	
	private ProgressBar loadingProgress;
	private ProgressBar loadMoreProgress;
	private TextView noCommentsView;
	
	private EditText commentBox;
	private Button postButton;
	private ProgressBar postProgress;
	
	private GSResponseListener commentListener;
	/**
	 * Null means the next response is a first page and replaces the list. Any other value means
	 * the response is appended.
	 */
	private String nextPageToken = null;
	
	private boolean hasMore = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	
	private CommentAdapter adapter = null;
	private ArrayList<Comment> comments = null;
	
	private String storyId;
	private String streamId;
	private String articleUrl;
	private String articleCategories;
	
	/**
	 * Returns a Comment only for a "published" entry that has a "sender". Anything else yields
	 * null. Replies are parsed recursively and attached to their parent. An exception is logged,
	 * and whatever was built before it is returned.
	 */
	private Comment parseComment(GSObject object)
	{
		Comment comment = null;

		try
		{
			// Parse comment object

			if (object.getString("status", "").equals("published"))
			{
				GSObject sender = object.getObject("sender", (GSObject)null);
				if (sender != null)
				{
					comment = new Comment();
					comment.setSourceInfo(sender.getString("UID"),
						sender.getString("name", resources.getString(R.string.anonymous_user)),
						sender.getString("photoURL", ""));
					comment.setId(object.getString("ID"));
					comment.setThreadId(object.getString("threadId", ""));
					comment.setText(object.getString("commentText", ""));
					comment.setSentiment(object.getString("vote", "none"));
					comment.setScore(object.getInt("TotalVotes", 0));
					comment.setTimestamp(object.getLong("timestamp", -1L));
	
					GSArray replies = object.getArray("replies", (GSArray)null);
					if ((replies != null) && (replies.length() > 0))
					{
						for (int i=0; i<replies.length(); i++)
						{
							Comment reply = parseComment(replies.getObject(i));
							if (reply != null)
							{
								// A reply whose "threadId" was empty takes the parent's id.
								if (reply.getThreadId().length() == 0)
								{
									reply.setThreadId(comment.getId());
								}
								comment.addReply(reply);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return comment;
	}
	
	private void showLoginPrompt(String message)
	{
		AppUtils.showAlertWithAction(activity, resources.getString(R.string.login_header), message,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			});
	}

	/**
	 * sentiment and score hold the values from before the optimistic update. A nonzero result
	 * restores them on the row at position. A zero result only records analytics.
	 */
	private void sendVote(String commentId, final int position, final String sentiment, final String vote, final int score)
	{
		GSObject object = new GSObject();
		object.put("commentID", commentId);
		object.put("categoryID", "General");
		object.put("streamID", streamId);
		object.put("UID", session.getUser().getUid());
		object.put("vote", vote);
		
		com.gigya.socialize.android.GSAPI.getInstance().sendRequest("comments.vote", object, new GSResponseListener()
		{

			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context)
			{
				if (response.getErrorCode() == 0)
				{
					switch (vote)
					{
					case "pos":
						Tallerel.getTracker().sendEvent("Comment", "Upvote", articleUrl, 0L);
						break;
					case "neg":
						Tallerel.getTracker().sendEvent("Comment", "Downvote", articleUrl, 0L);
						break;
					}
				}
				else
				{
					Comment comment = comments.get(position);
					comment.setScore(score);
					comment.setSentiment(sentiment);
					adapter.notifyDataSetChanged();
				}
			}

		}, null);
	}

	/**
	 * Display downloaded comments
	 * 
	 * @param newList
	 * 		Retrieved comments to display
	 * @param append
	 * 		Flag that indicates new comments are to be appended
	 */
	private void displayComments(ArrayList<Comment> newList, boolean append)
	{
		// A null list is treated as empty, so failed or offline loads reuse this path.
		if (newList == null)
		{
			newList = new ArrayList<Comment>();
		}

		if (append)
		{
			// More comments were retrieved, append to current list
			
			loadingMore = false;
			loadMoreProgress.setVisibility(View.GONE);
			
			// An empty page still clears loadingMore and hides the footer progress, so paging can
			// be tried again.
			if (newList.size() <= 0)
			{
				return;
			}
			
			// Append new comments to the end of the list, which the adapter shows
			comments.addAll(newList);
		}
		else
		{
			if (refreshing)
			{
				swipeLayout.setRefreshing(false);
				refreshing = false;
			}
			else
			{
				loadingProgress.setVisibility(View.GONE);
			}
			
			// Store newly retrieved comments
			comments = newList;
			
			// An empty first page shows the no-comments text and leaves swipeLayout's visibility
			// unchanged.
			if (newList.size() <= 0)
			{
				// Notify user of lack of comments
				noCommentsView.setVisibility(View.VISIBLE);
				return;
			}
			
			// Display layouts holding comment view
			swipeLayout.setVisibility(View.VISIBLE);

			adapter.setComments(comments);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Load comments for an article
	 */
	private void loadComments()
	{
		// Retrieve comments
		GSObject object = new GSObject();
		object.put("categoryID", "General");
		object.put("streamID", streamId);
		object.put("includeUID", true);
		object.put("sort", "votesDesc");
		// Leaving out "start" requests the first page.
		if (nextPageToken != null)
		{
			object.put("start", nextPageToken);
		}
		
		com.gigya.socialize.android.GSAPI.getInstance().sendRequest("comments.getComments", object, commentListener, null);
	}

	/**
	 * Refresh comment for the initial screen
	 */
	private void refreshComments()
	{
		if (AppUtils.isNetworkAvailable(activity))
		{
			noCommentsView.setVisibility(View.GONE);
			
			swipeLayout.setRefreshing(true);
			// refreshing makes displayComments stop the swipe indicator instead of hiding
			// loadingProgress.
			refreshing = true;
			hasMore = false;
			nextPageToken = null;
			
			loadComments();
		}
	}

	// ====================================================
	// Interface Methods
	// ====================================================

	/**
	 * Callback handler when reply is posted
	 * 
	 * @param posted
	 * 		Flag to indicate reply is posted successfully
	 */
	@Override
	public void onReplyPosted(boolean posted)
	{
		if (posted)
		{
			GmStrings.launchShare(activity, EngagementType.COMMENT, storyId, articleCategories, articleUrl);
			
			// Setup analytics event
			Tallerel.getTracker().sendEvent("Comment", "Reply Comment", articleUrl, 0L);
			
			// Show success message
			AppUtils.showAlert(activity, resources.getString(R.string.success),
				resources.getString(R.string.reply_success_posting));
			
			refreshComments();
		}
		else
		{
			// Show error message
			AppUtils.showAlert(activity, resources.getString(R.string.error),
				resources.getString(R.string.reply_error_posting));
		}
	}
	
	/**
	 * Callback handler for posting the actual reply
	 * 
	 * @param position
	 * 		Position of item in the list being replied to
	 * @param threadId
	 * 		Thread id of the comment
	 * @param replyText
	 * 		Text of the reply
	 * 
	 * @return
	 * 			Flag to indicate reply request was sent
	 */
	@Override
	public boolean postReply(final int position, String threadId, String replyText, GSResponseListener callback)
	{
		// Nothing is sent while the list is refreshing or paging. The method returns true only
		// when the request was handed off.
		if (refreshing || loadingMore)
		{
			return false;
		}
		
		AppUtils.hideKeyboard(activity);
		
		// Check if user is logged in
		if (session.isSessionValid())
		{
			// User is logged in, check if internet is available
			if (AppUtils.isNetworkAvailable(activity))
			{
				GSObject object = new GSObject();
				object.put("categoryID", "General");
				object.put("streamID", streamId);
				object.put("UID", session.getUser().getUid());
				object.put("parentID", threadId);
				object.put("commentText", replyText);

				// The caller's callback receives this response, not commentListener.
				com.gigya.socialize.android.GSAPI.getInstance().sendRequest("comments.postComment", object, false, callback, null);
				
				return true;
			}
			else
			{
				AppUtils.showConnectionError(activity);
			}
		}
		else
		{
			showLoginPrompt(resources.getString(R.string.reply_alert_login));
		}

		return false;
	}
	
	/**
	 * Refresh comment list to get latest comments
	 */
	@Override
	public void onRefresh()
	{
		// Retrieve fresh comments
		if (AppUtils.isNetworkAvailable(activity))
		{
			noCommentsView.setVisibility(View.GONE);
			
			// Same paging reset as refreshComments, except the indicator is not switched on here.
			refreshing = true;
			hasMore = false;
			nextPageToken = null;
			loadComments();
		}
		else
		{
			AppUtils.showConnectionError(activity);
			
			swipeLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Callback handler for voting on an item
	 * 
	 * @param position
	 * 		Position of item in the list
	 * @param threadId
	 * 		Thread id of item to vote on
	 * @param vote
	 * 		Text identifying vote type (pos, neg)
	 */
	@Override
	public void vote(int position, String threadId, String vote)
	{
		// Check if user is logged in
		if (session.isSessionValid())
		{
			// User is logged in, check for internet connection
			if (AppUtils.isNetworkAvailable(activity))
			{
				// User is logged in and Internet is available
				// Update display and send vote to backend
				
				// Get vote and score from selected comment
				Comment selected = comments.get(position);
				String sentiment = selected.getSentiment();
				int score = selected.getScore();
				
				// Update sentiment and score; unknown values keep the current sentiment
				String updatedVote = vote;
				int updatedScore = score;
				// Pressing the current vote again clears it, and switching sides moves the score
				// by two. With a score of 5: neg to pos gives 7, pos to pos gives 4 with "none",
				// none to neg gives 4.
				switch (vote)
				{
				case "pos":
					switch (sentiment)
					{
					case "pos":
						updatedVote = "none";
						updatedScore--;
						break;
					case "neg":
						updatedScore += 2;
						break;
					case "none":
						updatedScore++;
						break;
					default:
						updatedVote = sentiment;
						break;
					}
					break;
				case "neg":
					switch (sentiment)
					{
					case "pos":
						updatedScore -= 2;
						break;
					case "neg":
						updatedVote = "none";
						updatedScore++;
						break;
					case "none":
						updatedScore--;
						break;
					default:
						updatedVote = sentiment;
						break;
					}
					break;
				default:
					updatedVote = sentiment;
					break;
				}

				// Save updated values
				selected.setSentiment(updatedVote);
				selected.setScore(updatedScore);
				// The row changes before the server answers.
				adapter.notifyDataSetChanged();
				
				// The pre-vote sentiment and score go along so a failed request can restore them.
				sendVote(threadId, position, sentiment, updatedVote, score);
			}
			else
			{
				AppUtils.showAlert(activity, resources.getString(R.string.no_connection_header),
					resources.getString(R.string.vote_no_net));
			}
		}
		else
		{
			showLoginPrompt(resources.getString(R.string.vote_alert_login));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		resources = activity.getResources();
		
		session = Tallerel.getAuthManager();
		
		setContentView(R.layout.storycomment);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		try
		{
			setSupportActionBar(toolbar);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Set the text for the title
			actionBar.setTitle(getString(R.string.comments));
		}
		
		// Retrieve various views for the activity
		loadingProgress = (ProgressBar) findViewById(R.id.progress);
		loadMoreProgress = (ProgressBar) findViewById(R.id.loadmore);
		noCommentsView = (TextView) findViewById(R.id.nocomments);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.comment_layout);
		
		// Create adapter for comment list
		adapter = new CommentAdapter(activity, null);
		adapter.setVoteListener(this);
		adapter.setReplyListener(this);

		// Create LayoutManager for the RecyclerView
		layoutManager = new LinearLayoutManager(activity);

		// Setup RecyclerView
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commentList);
		if (recyclerView != null)
		{
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			// The next page is requested only near the end of the list, when no load or refresh is
			// running and the last response reported more.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					super.onScrollStateChanged(recyclerView, newState);
					
					int lastItem = layoutManager.getChildCount();
					int totalItems = layoutManager.getItemCount();
					if (lastItem + layoutManager.findFirstVisibleItemPosition() >= totalItems)
					{
						// Load next page
						if (!loadingMore && !refreshing && hasMore)
						{
							if (AppUtils.isNetworkAvailable(activity))
							{
								// Set before the request so further scroll events do not send
								// duplicate page loads.
								loadingMore = true;
								
								loadMoreProgress.setVisibility(View.VISIBLE);
								
								// Setup analytics event
								Tallerel.getTracker().sendScreenView("Comments");
								
								loadComments();
							}
							else
							{
								AppUtils.showConnectionError(activity);
							}
						}
					}
				}
			});
		}
		
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(activity.getResources().getIntArray(R.array.swiperefresh_scheme));

		// Retrieve bottom panel for posting comment
		commentBox = (EditText) findViewById(R.id.commentbox);
		postButton = (Button) findViewById(R.id.postbutton);
		postProgress = (ProgressBar) findViewById(R.id.commentpanelloading);
		
		AppUtils.hideKeyboard(activity);

		// Extract passed information in the intent
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// Bundle is valid
			storyId = bundle.getString("id", "");
			articleUrl = bundle.getString("articleUrl", "");
			articleCategories = bundle.getString("articleCats", "");
		}

		// Load, post and vote calls all use this stream id, built from the story id extra.
		streamId = "5005ab2147_id" + storyId;

		// Create listener for retrieving comments
		commentListener = new GSResponseListener()
		{
	
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context)
			{
				// Handles new top-level comments and page loads. Replies arrive through their own
				// callback.
				switch (methodName)
				{
				case "comments.postComment":
					if (commentBox != null)
					{
						commentBox.setVisibility(View.VISIBLE);
					}
					if (postButton != null)
					{
						postButton.setVisibility(View.VISIBLE);
					}
					if (postProgress != null)
					{
						postProgress.setVisibility(View.GONE);
					}
					
					// The input panel was restored above whatever the result, so the user can
					// retry.
					if (response.getErrorCode() == 0)
					{
						if (commentBox != null)
						{
							commentBox.setText("");
						}
						
						// Comment was posted successfully
						GmStrings.launchShare(activity, EngagementType.COMMENT, storyId, articleCategories, articleUrl);
						
						// Setup analytics event
						Tallerel.getTracker().sendEvent("Comment", "Write Comment", articleUrl, 0L);
						
						AppUtils.showAlert(activity, resources.getString(R.string.success),
							resources.getString(R.string.comment_success_posting));
	
						// Refresh comments list
						refreshComments();
					}
					else
					{
						// Comment was not posted successfully
						AppUtils.showAlert(activity, resources.getString(R.string.error),
							resources.getString(R.string.comment_error_posting));
					}
					break;
	
				case "comments.getComments":
					if (response.getErrorCode() == 0)
					{
						// Retrieve array of comments
						GSObject result = response.getData();
						GSArray array = new GSArray();
						try
						{
							// A missing "comments" field leaves the empty array, which acts as an
							// empty page.
							array = result.getArray("comments");
						}
						catch (GSKeyNotFoundException e)
						{
							e.printStackTrace();
						}
	
						// Extract whether there is more comments to be parsed
						hasMore = result.getBool("hasMore", false);
	
						// Extract next page token
						String nextToken = null;
						try
						{
							nextToken = result.getString("next");
						}
						catch (GSKeyNotFoundException e)
						{
							e.printStackTrace();
							
							hasMore = false;
						}
	
						// Parse the array into objects
						ArrayList<Comment> comments = new ArrayList<Comment>();
						for (int i=0; i<array.length(); i++)
						{
							Comment comment = parseComment(array.getObject(i));
							if (comment != null)
							{
								comments.add(comment);
								
								// Replies are flattened into the list directly after their parent.
								if (comment.getReplyCount() > 0)
								{
									comments.addAll(comment.getReplies());
								}
							}
						}
						
						// Display parsed comments
						if (nextPageToken == null)
						{
							displayComments(comments, false);
						}
						else
						{
							displayComments(comments, true);
						}
						
						// Save next page token
						nextPageToken = nextToken;
					}
					else
					{
						// Only a failed first page is reported, followed by the empty state. A failed
						// next page ends the paging, so it can be tried again.
						if (nextPageToken == null)
						{
							// Throw error message to the user that could not display comments
							AppUtils.showAlert(activity, resources.getString(R.string.error),
								resources.getString(R.string.comment_retrieve_error));
							
							// No page token is present, no previous comments were loaded
							displayComments(null, false);
						}
						else
						{
							displayComments(null, true);
						}
					}
					break;
				}
			}
		};

		if (AppUtils.isNetworkAvailable(activity))
		{
			// Download comments
			loadComments();
		}
		else
		{
			// Notify user of lack of connection
			AppUtils.showConnectionError(activity);
			
			// An offline start shows the empty state through the same path as an empty first page.
			displayComments(null, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		com.a.a.k.b();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		com.a.a.k.a();
	}

	@Override
	protected void onStart()
	{
		Log.e(TAG, "onStart");
		
		super.onStart();
		
		// Setup analytics event
		Tallerel.getTracker().sendScreenView("Comments");
	}

	@Override
	protected void onStop()
	{
		Log.e(TAG, "onStop");
		
		super.onStop();
	}

	/**
	 * Button handler. Ignored while the list is refreshing or paging. The input panel stays hidden
	 * until commentListener receives the response.
	 */
	public void postComment(View view)
	{
		// Check if there are any active posts
		if (loadingMore || refreshing)
		{
			return;
		}
		
		if (commentBox == null)
		{
			return;
		}
		
		// Hide keyboard from the EditText
		AppUtils.hideKeyboard(activity);
		
		// Check if user is logged in
		if (session.isSessionValid())
		{
			// Check if there is internet connection
			if (AppUtils.isNetworkAvailable(activity))
			{
				String commentText = commentBox.getText().toString().trim();
	
				// Whitespace-only text is never sent, and the box is just cleared.
				if (commentText.length() > 0)
				{
					if (commentBox != null)
					{
						commentBox.setVisibility(View.GONE);
					}
					if (postButton != null)
					{
						postButton.setVisibility(View.GONE);
					}
					if (postProgress != null)
					{
						postProgress.setVisibility(View.VISIBLE);
					}
					
					// Send comment to server
					GSObject object = new GSObject();
					object.put("categoryID", "General");
					object.put("streamID", streamId);
					object.put("UID", session.getUser().getUid());
					object.put("commentText", commentText);
					
					com.gigya.socialize.android.GSAPI.getInstance().sendRequest("comments.postComment", object, false, commentListener, null);
				}
				else
				{
					// Clear writeup box when no valid data is present
					commentBox.setText("");
				}
			}
			else
			{
				AppUtils.showConnectionError(activity);
			}
		}
		else
		{
			// Prompt user to login first
			showLoginPrompt(resources.getString(R.string.comment_alert_login));
		}
	}

}
