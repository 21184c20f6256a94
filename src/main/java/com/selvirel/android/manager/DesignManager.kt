/*
 * Sizes, positions and pads Android views by changing the layout params already attached to each
 * view, and computes one side of an image from the other. Most width, height and margin helpers
 * treat 0 as "leave unchanged", so only nonzero arguments overwrite the view's current values. The
 * RelativeLayout overloads all pass their arguments by position or name into
 * setRelativeLayoutParams, and the padding shortcuts all call the four-sided padding. The
 * proportional helpers keep a drawable's aspect ratio, using the pair from BitmapUtil.bounds as
 * width then height.
 */
package com.selvirel.android.manager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.syvinor.commons.util.BitmapUtil

object DesignManager {


   // RelativeLayout
   fun setRelativeParams(view: View?, mViewWidth: Int, mViewHeight: Int)
   {
      setRelativeLayoutParams(
         view, mViewWidth,
         mViewHeight
      )
   }
   fun setRelativeParams(view: View?, mViewWidth: Int, mViewHeight: Int, mLeftMargin: Int, mTopMargin: Int)
   {
      setRelativeLayoutParams(
         view, mViewWidth,
         mViewHeight,
         mLeftMargin,
         mTopMargin
      )
   }
   fun setRelativeParams(view: View?, mViewWidth: Int, mViewHeight: Int, mLeftMargin: Int, mTopMargin: Int, rightMargin: Int, bottomMargin: Int)
   {
      setRelativeLayoutParams(
         view, mViewWidth,
         mViewHeight,
         mLeftMargin,
         mTopMargin, rightMargin, bottomMargin
      )
   }
   /**
    * Only the right margin is passed, so the left, top and bottom margins stay 0 and the view
    * keeps its existing values for them.
    */
   fun setRelativeRightParams(view: View?, mViewWidth: Int, mViewHeight: Int, mRightMargin: Int)
   {
      setRelativeLayoutParams(
         view, mViewWidth,
         mViewHeight, mRightMargin = mRightMargin
      )
   }

   fun setRelativeTopParams(view: View?, mViewWidth: Int, mViewHeight: Int, mTopMargin: Int){
      setRelativeLayoutParams(view, mViewWidth, mViewHeight, mTopMargin = mTopMargin)
   }

   /**
    * Does nothing when the view is null or its params do not belong to a RelativeLayout, so a rule
    * is only added to a view already placed in one.
    */
   fun addRule(view: View?, rule: Int) {
      if (view != null && view.layoutParams is RelativeLayout.LayoutParams) {
         val params: RelativeLayout.LayoutParams =
            view.layoutParams as RelativeLayout.LayoutParams
         params.addRule(rule)
      }
   }

   fun addRule(view: View?, rule: Int, subject: Int) {
      if (view != null && view.layoutParams is RelativeLayout.LayoutParams) {
         val params: RelativeLayout.LayoutParams =
            view.layoutParams as RelativeLayout.LayoutParams
         params.addRule(rule, subject)
      }
   }

   fun removeRule(view: View?, rule: Int) {
      if (view != null && view.layoutParams is RelativeLayout.LayoutParams) {
         val params: RelativeLayout.LayoutParams =
            view.layoutParams as RelativeLayout.LayoutParams
         params.removeRule(rule)
      }
   }

   /**
    * 0 is the "not given" value, so this cannot set a width, height or margin to zero. Nonzero
    * constants such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) are applied. verb and verb1 are
    * added as rules without an anchor, while verb2 is added together with subject.
    */
   @JvmOverloads
   fun setRelativeLayoutParams(view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0, mLeftMargin : Int = 0,
                               mTopMargin: Int = 0, mRightMargin: Int = 0, mBottomMargin: Int = 0,
                               verb: Int = 0, verb1: Int = 0, verb2: Int = 0, subject: Int = 0
   ): RelativeLayout.LayoutParams
   {
      if (view != null && view.layoutParams is RelativeLayout.LayoutParams) {
         val params = view.layoutParams as RelativeLayout.LayoutParams
         if (mViewWidth != 0)
            params.width = mViewWidth


         if (mViewHeight != 0)
            params.height = mViewHeight


         if (mLeftMargin != 0)
         {
            params.leftMargin = mLeftMargin
         }
         if (mTopMargin != 0) {
            params.topMargin = mTopMargin
         }
         if (mRightMargin != 0)
            params.rightMargin = mRightMargin


         if (mBottomMargin != 0)
         {
            params.bottomMargin = mBottomMargin
         }
         if (verb != 0)
         {
            params.addRule(verb)
         }
         if (verb1 != 0)
         {
            params.addRule(verb1)
         }
         if (verb2 != 0)
         {
            params.addRule(verb2, subject)
         }
         // Assigning the params back to the view makes it request a new layout, so the changes
         // made above take effect.
         view.layoutParams = params
         return params
      }
      // Any other view gets a new 0 by 0 params object that is not attached to it, so callers get
      // a non-null result but nothing changes on screen.
      return RelativeLayout.LayoutParams(0, 0)
   }


   // LinearLayout
   @JvmOverloads
   fun setLinearLayoutParams(view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0, mLeftMargin : Int = 0,
                             mTopMargin: Int = 0, mRightMargin: Int = 0, mBottomMargin: Int = 0, verb: Int = 0
   )
   {
      // Same 0-means-unchanged rule as the RelativeLayout version, but this one returns nothing
      // when it skips the view.
      if (view != null && view.layoutParams is LinearLayout.LayoutParams) {
         val params = view.layoutParams as LinearLayout.LayoutParams
         if (mViewWidth != 0)
            params.width = mViewWidth

         if (mViewHeight != 0)
            params.height = mViewHeight


         if (mLeftMargin != 0)
         {
            params.leftMargin = mLeftMargin
         }
         if (mTopMargin != 0) {
            params.topMargin = mTopMargin
         }
         if (mRightMargin != 0)
            params.rightMargin = mRightMargin


         if (mBottomMargin != 0)
         {
            params.bottomMargin = mBottomMargin
         }

         // verb is applied as the gravity
         if (verb != 0)
         {
            params.gravity = verb
         }
         view.layoutParams = params
      }
   }

   // All layout
   @JvmOverloads
   fun initParams(view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0,
                  mLeftMargin: Int = 0, mTopMargin: Int = 0, mRightMargin : Int = 0,
                  mBottomMargin: Int = 0)
   {
      if (view == null) return
      // Needs params that extend MarginLayoutParams. The cast throws for any other kind, and for a
      // view that has no params yet.
      val params = view.layoutParams as ViewGroup.MarginLayoutParams

      if (mViewWidth != 0)
         params.width = mViewWidth


      if (mViewHeight != 0)
         params.height = mViewHeight


      if (mLeftMargin != 0)
      {
         params.leftMargin = mLeftMargin
      }
      if (mTopMargin != 0) {
         params.topMargin = mTopMargin
      }
      if (mRightMargin != 0)
         params.rightMargin = mRightMargin


      if (mBottomMargin != 0)
      {
         params.bottomMargin = mBottomMargin
      }
      view.layoutParams = params
   }

   /**
    * Unlike the params helpers, 0 here is applied. All four sides are overwritten each time, so
    * any side that is left out is reset to zero padding.
    */
   fun padding(view: View?, left: Int = 0, top: Int  = 0, right: Int = 0, bottom: Int = 0)
   {
      if (view != null)
         view.setPadding(left, top, right, bottom)
   }

   fun padding(view: View?, p: Int)
   {
      padding(view, p, p, p, p)
   }

   /**
    * Sets top and bottom padding to 0 and left and right to p.
    */
   fun paddingHorz(view: View?, p: Int)
   {
      padding(view, p, 0, p, 0)
   }

   fun paddingVertical(view: View?, p: Int)
   {
      padding(view, 0, p, 0, p)
   }


   //width
   fun widthProportional(context: Context?, resId: Int, neededHeight: Int): Int
   {
      if (context == null) return 0
      val bounds=BitmapUtil.bounds (context, resId)
      // Width equals width over height times the wanted height. The first value is made a float so
      // integer division cannot truncate it. For example, a 200x100 image with neededHeight 50
      // gives 200f/100*50 = 100. A zero height makes the quotient Infinity, which toInt turns into
      // Int.MAX_VALUE.
      return (bounds.first.toFloat() / bounds.second.toInt() * neededHeight).toInt()

   } 
   /**
    * Same ratio, but the image is found by name and there is no Context to check.
    */
   fun widthProportional(resName: String, neededHeight: Int): Int
   {

      val bounds=BitmapUtil.bounds(resName)
      return (bounds.first.toFloat() / bounds.second.toInt() * neededHeight).toInt()

   }

   //height
   fun heightProportional(context: Context?, resId: Int, neededWidth: Int): Int
   {
      if (context == null) return 0
      val bounds=BitmapUtil.bounds (context, resId)
      // The inverse ratio: height over width times the wanted width. For example, a 200x100 image
      // with neededWidth 300 gives 100f/200*300 = 150.
      return (bounds.second.toFloat() / bounds.first.toInt() * neededWidth).toInt()

   }

   fun heightProportional(resName: String, neededWidth: Int): Int
   {

      val bounds=BitmapUtil.bounds(resName)
      return (bounds.second.toFloat() / bounds.first.toInt() * neededWidth).toInt()

   }
}
