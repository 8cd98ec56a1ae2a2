/*
 * Extends the Unity player activity so that other plugin code can hook into its lifecycle without
 * subclassing it. Static register methods add listeners to the single live instance held in inst.
 * Each forwarded callback loops over its list and ignores the listeners' boolean results. onCreate
 * builds the lists and sets inst, and onDestroy clears both, so registration only works between
 * those calls.
 */
package com.zenbevio.plugin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.comscore.analytics.comScore;
import com.game.plugin.protocol;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import utils.gamebox.req.ProtocolBase;

public class overrideActivity extends UnityPlayerActivity {
    static final String TAG = "Unity::overrideActivity"; 
    public static interface onCreateEvent {
     	boolean onCreateEvenet(Bundle savedInstanceState);	
    }
    /**
     * Keeps the bundle given to onCreate so that getSavedInstanceState can return it later. It is
     * null on a fresh start.
     */
    protected Bundle mSavedInstState;
    public static interface CbEvent {
     	boolean cbEvent(int requestCode, int resultCode, Intent data);
    }
    public static interface CbKeyDownEvent {
     	boolean cbKeyDownEvent(int keyCode, KeyEvent event);
    }
    public static interface CbSaveInstState {
     	boolean cbSaveInstState(Bundle outState);	
    }
    public static interface CbDestroyEvent {
     	boolean cbDestroyEvent();
    }
    public static interface OnResumeEvent{
    	boolean onResumeEvent();
    }
    
    
    protected List<CbEvent> onActivityResultListeners;
    protected List<CbSaveInstState> onSaveInstStateListeners;
    protected List<CbDestroyEvent> onDestoryListeners;   
    protected List<CbKeyDownEvent> onKeyDownListeners;  
    protected List<OnResumeEvent> onResumeListeners;
    /**
     * Set in onCreate and nulled in onDestroy. Every static register method and
     * getSavedInstanceState depend on it.
     */
    protected static overrideActivity inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {		
    	// Analytics is configured first, before the foreground calls that onResume and onPause
    	// make.
    	comScore.setAppContext(this.getApplicationContext());
    	comScore.setAppName("Big Hero 6 Bot Fight");
    	comScore.setCustomerC2("YOUR_COMSCORE_C2");
    	comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
      
      // The lists are created before inst is set, so any registration through inst finds them
      // ready.
      onDestoryListeners = new ArrayList<CbDestroyEvent>();
      onKeyDownListeners = new ArrayList<CbKeyDownEvent>();      
      onActivityResultListeners = new ArrayList<CbEvent>();
      onSaveInstStateListeners = new ArrayList<CbSaveInstState>();
      onResumeListeners= new ArrayList<overrideActivity.OnResumeEvent>();
      inst = this;
      mSavedInstState = savedInstanceState;
      
      // Called before the superclass setup runs.
      protocol.r(this);
      super.onCreate(savedInstanceState);
      // The immersive sticky flags exist only from API 19, hence the version check. Older devices
      // keep the default window.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
    			  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    			  | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onStart(){
    	ProtocolBase.postRequest(this);
    	super.onStart();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	// Paired with the matching exit call in onPause.
    	comScore.onEnterForeground();
    	for (OnResumeEvent onResumeEvent : onResumeListeners) {
    		onResumeEvent.onResumeEvent();
    	}
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	comScore.onExitForeground();
    }
    
    @Override
    public void onDestroy() {
    	
    	// Destroy listeners run before the superclass tears down, while the activity is still
    	// intact. Afterwards every list is emptied and inst is nulled, so later register calls do
    	// nothing and getSavedInstanceState returns null.
    	for (CbDestroyEvent onDestoryEvent : onDestoryListeners) {
    		onDestoryEvent.cbDestroyEvent();
		}
    	
    	super.onDestroy();
    	onDestoryListeners.clear();
    	onSaveInstStateListeners.clear();
    	onResumeListeners.clear();
    	onKeyDownListeners.clear();
    	onActivityResultListeners.clear();
    	inst = null;
		 
    }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data){
	  // Every listener sees each result before the superclass does, whatever the request code, and
	  // their return values are ignored.
	  for (CbEvent cbfunc: onActivityResultListeners) {
		cbfunc.cbEvent(requestCode, resultCode, data);
	  }	  
	super.onActivityResult(requestCode, resultCode, data);    
  }

  public void onBackPressed(){
	  super.onBackPressed();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event){
	  // Listeners cannot consume a key: their results are discarded and the superclass always
	  // handles it too.
	  for (CbKeyDownEvent onKeyDownEvent : onKeyDownListeners) {
		  onKeyDownEvent.cbKeyDownEvent(keyCode, event);
	  }
	  
      return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
      return super.onKeyUp(keyCode, event);
  }
  @Override
  public boolean onGenericMotionEvent(MotionEvent event)
  {
      return super.onGenericMotionEvent(event);
  }

  protected void onSaveInstanceState(Bundle outState) {
	  // Listeners write into outState first, and then the superclass saves its own state into the
	  // same bundle.
	  for (CbSaveInstState instState : onSaveInstStateListeners) {
		instState.cbSaveInstState(outState);
	}
	  
	  super.onSaveInstanceState(outState);
  }
  
  public static void registerOnActivityResultCBFunc(CbEvent pcbfunc){
	  // With no live activity the callback is silently dropped. Callers must register after
	  // onCreate, and the same holds for the register methods below.
	  if(inst != null)
		  inst.onActivityResultListeners.add(pcbfunc);
 
  }
  
  
  public static void registerOnSaveInstanceSataeCBFunc(CbSaveInstState pcbfunc){
	  if(inst != null)
		  inst.onSaveInstStateListeners.add(pcbfunc);
  }
   
  public static void registerOnDestroyEventCBFunc(CbDestroyEvent pcbfunc){
	  if(inst != null)
		  inst.onDestoryListeners.add(pcbfunc);
  }
  
  public static void registerOnKeyDownEventCBFunc(CbKeyDownEvent pcbfunc){
	  if(inst!= null)
		  inst.onKeyDownListeners.add(pcbfunc);
  }
    
  /**
   * Resume listeners run after the superclass onResume.
   */
  public static void registerOnResumeEvent(OnResumeEvent func){
	  if(inst != null)
		  inst.onResumeListeners.add(func);
  }
  
  public static Bundle getSavedInstanceState(){
	  // Returns null both when no activity exists and when the activity started without saved
	  // state.
	  return inst != null ? inst.mSavedInstState : null;
  }
}
