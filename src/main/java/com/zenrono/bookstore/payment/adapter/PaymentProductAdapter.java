/*
 * Builds the pages of a swipeable purchase dialog, one page per product price entry, and sends a
 * tap on a page's pay button to a checkout flow chosen by the product's type. At construction it
 * starts an asynchronous wallet-balance fetch. The fetch's listener records the outcome in
 * resultSuccess and userWalletAmount and updates each cash-back row already registered in
 * cashBackViews, while pages built later read those fields directly. For GOOGLE_WALLET entries,
 * store prices are fetched per SKU and cached in viewPriceMaps, whose rows are rebound to each
 * newly inflated page and refreshed by updatePrice or retryPrice when a price callback arrives.
 * Rows are matched by id ignoring case, so a page re-created after being swiped away reuses its
 * earlier entry.
 */
package com.zenrono.bookstore.payment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.referrer.GetUserWalletAmount;
import com.zenrono.bookstore.PaymentActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.FortumoPaymentFunctionClass;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.inappbilling.activity.GetProductPriceFromGoogle;
import com.zenrono.reader.inappbilling.activity.GoogleInAppBillingActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class PaymentProductAdapter extends PagerAdapter{
  private ArrayList<ViewPriceMap> viewPriceMaps = new ArrayList<ViewPriceMap>();
  Context context;
  private float scaleX;
  List<ProductPriceTO> productList;
  private String groupId;
  private Dialog paymentDialog;
  /**
   * Static, so the product id recorded on the FORTUMO mobile-balance path can be read without a
   * reference to this adapter instance.
   */
  public static String currentProductId;
  private ViewPager viewPager;

  
  /**
   * Balance from the wallet listener, kept as a string and parsed with Integer.parseInt wherever
   * it is used. It is null until the first successful fetch, and cashBackClicked treats null as a
   * cue to fetch again.
   */
  private String userWalletAmount;
  /**
   * Starts at the int default 0, so pages built before the first wallet callback show the spinner.
   * loadAmount does not set it back to 0 when it retries.
   */
  private int resultSuccess;/*0-processing,1-success,-1-failure*/

  /**
   * Both callbacks walk cashBackViews, which holds only PAYMENT_GATEWAY pages instantiated so far,
   * so rows built later are set up in instantiateItem from the stored fields instead.
   */
  GetUserWalletAmount.GetUserWalletAmountListener getUserWalletAmountListener = new GetUserWalletAmount.GetUserWalletAmountListener() {

    @Override
    public void onSuccess(String amount) {
      userWalletAmount = amount;
      resultSuccess = 1;
      for(int i=0;i<cashBackViews.size();i++){
        CashBackView cashBackView = cashBackViews.get(i);
        // A zero balance only hides the spinner and leaves mainView as it was, so no wallet option
        // is offered.
        if(Integer.parseInt(amount)==0){
          cashBackView.useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
        }else{
          cashBackView.useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
          cashBackView.mainView.setVisibility(View.VISIBLE);
          cashBackView.iconView.setImageResource(R.drawable.use_cashback_uncheck_icon);
          
          // The offered amount is capped at the product price. With a balance of 500 and a price
          // of 300, showWalletAmount becomes 300 and the row reads Pay Rs. 300/- by wallet.
          int userCash = Integer.parseInt(userWalletAmount);
          int showWalletAmount = userCash;
          if(userCash>Integer.parseInt(cashBackView.priceTO.getProductPrice())){
            showWalletAmount=Integer.parseInt(cashBackView.priceTO.getProductPrice());
          }
          cashBackView.showUserWalletAmount=showWalletAmount;
          cashBackView.textView.setText("Pay Rs. "+cashBackView.showUserWalletAmount+"/- by wallet");
          // Each successful refresh resets the row to unchecked, matching the unchecked icon set
          // above.
          cashBackView.isChecked=false;
          cashBackView.iconView.setVisibility(View.VISIBLE);
        }
      }
      
    }

    @Override
    public void onFailure() {
      // On failure userWalletAmount keeps whatever it held. While it is still null, a later tap on
      // the row runs loadAmount again through cashBackClicked.
      resultSuccess = -1;
      for(int i=0;i<cashBackViews.size();i++){
        CashBackView cashBackView = cashBackViews.get(i);
        cashBackView.useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
        cashBackView.mainView.setVisibility(View.VISIBLE);
        cashBackView.iconView.setVisibility(View.INVISIBLE);
        cashBackView.textView.setText("Try again to get wallet amount.");
        
      }
      
    }
    
  };
  
  /**
   * The click handler casts context to Activity for some launches, paymentDialog is dismissed
   * after a launch, and scaleX scales the 700 by 350 cover slot. The wallet fetch starts right
   * away, before any page exists.
   */
  public PaymentProductAdapter(Context context,List<ProductPriceTO> productList,ViewPager viewPager,String groupId,Dialog paymentDialog,float scaleX){
    this.context = context;
    this.scaleX = scaleX;
    this.productList = productList;
    this.viewPager = viewPager;
    this.groupId = groupId;
    this.paymentDialog = paymentDialog;
    loadAmount();
  }

  /**
   * From API 11 the wallet task runs on the thread-pool executor, so it is not queued one at a
   * time behind other AsyncTasks; below that it uses plain execute. Offline, only a toast is shown
   * and no callback fires, so rows waiting with their spinner keep it.
   */
  public void loadAmount(){
    if(LoginLibUtils.isConnected(context)){
      GetUserWalletAmount getUserWalletAmountTask = new GetUserWalletAmount(context, getUserWalletAmountListener);

      if(Build.VERSION.SDK_INT >=11){
        getUserWalletAmountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
      }else{
        getUserWalletAmountTask.execute(new Void[0]);
      }

    }else{
      LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
    }
  }
  
  

  @Override
  public int getCount() {
    return productList.size();
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Pages are keyed by their root view, since instantiateItem returns the inflated view itself.
    return view==object;
  }
  
  /**
   * Until a balance is known, a tap starts one more fetch, and the spinner's visibility keeps
   * repeat taps from starting another while one is in flight. Once a balance is known, a tap
   * toggles the tick and rewrites the pay button from the raw price. For example, a price of 300
   * with 120 offered shows the currency text and 180/-. With 300 offered the difference is 0 and
   * the button reads Pay Rs. 0/-.
   */
  private void cashBackClicked(CashBackView cashBackView, TextView priceBtnTxtView,ProductPriceTO productPriceTO){
    if(userWalletAmount==null){
      if(cashBackView.useCashBackLayoutProgressBar.getVisibility()!=View.VISIBLE){
        cashBackView.useCashBackLayoutProgressBar.setVisibility(View.VISIBLE);
        cashBackView.mainView.setVisibility(View.INVISIBLE);
        loadAmount();
      }
    }else{
      if(cashBackView.isChecked){
        cashBackView.iconView.setImageResource(R.drawable.use_cashback_uncheck_icon);
        cashBackView.isChecked = false;
        priceBtnTxtView.setText("Pay  "+productPriceTO.getCurrencyTxt()+productPriceTO.getProductPrice()+"/-");
      }else{
        cashBackView.iconView.setImageResource(R.drawable.use_cashback_check_icon);
        cashBackView.isChecked = true;
        String price = productPriceTO.getProductPrice();
        // Prices must be whole-number strings at this point, or parseInt throws
        // NumberFormatException.
        int actualPrice = Integer.parseInt(price);
        int discountedPrice = actualPrice - cashBackView.showUserWalletAmount;
        if(discountedPrice<=0){
          priceBtnTxtView.setText("Pay Rs. 0/-");
        }else{
          priceBtnTxtView.setText("Pay  "+productPriceTO.getCurrencyTxt()+discountedPrice+"/-");
        }
      }
    }
  }
  
  @SuppressLint("NewApi") @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    View view = View.inflate(context, R.layout.buy_single_item_layout, null);
    container.addView(view);

    TextView productNameTxt = (TextView) view.findViewById(R.id.productNameTxt);
    productNameTxt.setText(Html.fromHtml(productList.get(position).getProductName()));

    WebView productDescriptionTxt = (WebView) view.findViewById(R.id.productDescriptionTxt);
    // The check is strict, so API 11 itself keeps the default layer type.
    if(Build.VERSION.SDK_INT >11){
      productDescriptionTxt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    // A null base URL loads the description HTML as inline data with UTF-8 encoding.
    productDescriptionTxt.loadDataWithBaseURL(null, productList.get(position).getDescription(), "text/html","UTF-8", null);

    ImageView coverImage = (ImageView) view.findViewById(R.id.subjectCover);
    ViewGroup.LayoutParams coverImageParams = coverImage.getLayoutParams();
    // The cover slot scales with scaleX; a scale of 0.5 gives a 350 by 175 pixel slot.
    int cellWidth = (int) (700.0f*scaleX);
    int cellHeight = (int) (350.0f*scaleX);
    coverImageParams.width=cellWidth;
    coverImageParams.height=cellHeight;
    View frontView = view.findViewById(R.id.frontView);

    // With an image path, the front view is sized to the cover height and the bitmap is requested
    // at 700 times scaleX wide and 376 high. Without one, the front view leaves the layout and the
    // inner scroll content is centered vertically. The cast needs the inner layout's parent to be
    // a FrameLayout.
    if(productList.get(position).getImagePath()!=null && productList.get(position).getImagePath().length()>=1){
      ViewGroup.LayoutParams layoutParams = frontView.getLayoutParams();
      layoutParams.height = (int) (350.0f*scaleX);
      frontView.setLayoutParams(layoutParams);
      cellWidth = (int) (700.0f*scaleX);
      cellHeight = 376;
      BitmapCacheManager.getInstance().loadBitmap(productList.get(position).getImagePath(), coverImage, cellWidth, cellHeight, null);
    }else{
      frontView.setVisibility(View.GONE);
      View buyScrollInnerLayout = view.findViewById(R.id.buyScrollInnerLayout);
      FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) buyScrollInnerLayout.getLayoutParams();
      layoutParams.gravity = Gravity.CENTER_VERTICAL;
      buyScrollInnerLayout.setLayoutParams(layoutParams);
    }


    
    View buyCompleteCourseBtnMain = view.findViewById(R.id.buyCompleteCourseBtnMain);
    final TextView buyText = (TextView) view.findViewById(R.id.buyText);
    final TextView buySubText = (TextView) view.findViewById(R.id.buySubText);
    final View buyTextLoadingProgressBar = view.findViewById(R.id.buyTextLoadingProgressBar);

    final View useCashBackLayout = view.findViewById(R.id.useCashBackLayout);
    useCashBackLayout.setVisibility(View.INVISIBLE);
    
    final View useCashBackLayoutProgressBar = view.findViewById(R.id.useCashBackLayoutProgressBar);
    useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
    
    
    // A fresh CashBackView is made for each page. For other product types it stays unregistered
    // with isChecked false, and the pay button handler still captures it.
    CashBackView cashBackView = new CashBackView();
    
    final ProductPriceTO productPriceTO = productList.get(position);
    if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.PAYMENT_GATEWAY){
      useCashBackLayout.setVisibility(View.VISIBLE);
      final TextView useCashBackTxtView = (TextView) view.findViewById(R.id.useCashBackTxtView);
      final ImageView cashBackCheckBoxImg = (ImageView) view.findViewById(R.id.cashBackCheckBoxImg);
      cashBackView.productId=productPriceTO.getProductId();
      // Lookup uses equals on productId ignoring case, so a re-instantiated page takes over its
      // earlier entry, keeping its stored isChecked and offered amount. Only the view references
      // are replaced.
      if(cashBackViews.contains(cashBackView)){
        int indexOf = cashBackViews.indexOf(cashBackView);
        cashBackView = cashBackViews.get(indexOf);
      }else{
        cashBackViews.add(cashBackView);
      }
      
      cashBackView.mainView=useCashBackLayout;
      cashBackView.iconView = cashBackCheckBoxImg;
      cashBackView.textView=useCashBackTxtView;
      cashBackView.useCashBackLayoutProgressBar = useCashBackLayoutProgressBar;
      
      String productPrice = productList.get(position).getProductPrice();
      cashBackView.priceTO = productPriceTO;
      // A price that does not parse leaves originalPrice at 0 instead of failing here.
      try{
        int parseInt = Integer.parseInt(productPrice);
        cashBackView.originalPrice = parseInt;
      }catch (RuntimeException e) {
      }
      
      
      if(userWalletAmount==null){
      }
      // The listener needs a final reference, and cashBackView may have been swapped for the
      // stored entry above.
      final CashBackView tempCashBackView = cashBackView;
      useCashBackLayout.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          cashBackClicked(tempCashBackView,buyText,productPriceTO);
        }
      });
      
      // The listener only touched rows that existed when it ran, so a page built after the
      // callback replays the current state here from resultSuccess and userWalletAmount.
      if(resultSuccess==0){
        useCashBackLayout.setVisibility(View.INVISIBLE);
        useCashBackLayoutProgressBar.setVisibility(View.VISIBLE);
      }
      if(resultSuccess==-1){
        cashBackCheckBoxImg.setVisibility(View.INVISIBLE);
        useCashBackTxtView.setText("Try again to get wallet amount.");
        useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
      }else if(resultSuccess==1){
        useCashBackLayoutProgressBar.setVisibility(View.INVISIBLE);
        int userCash = Integer.parseInt(userWalletAmount);
        int showWalletAmount = userCash;
        // Same cap as in onSuccess: a balance of 50 against a price of 300 offers 50, and a
        // balance of 0 hides the row.
        if(showWalletAmount==0){
          useCashBackLayout.setVisibility(View.INVISIBLE);
        }else{
          useCashBackLayout.setVisibility(View.VISIBLE);
          if(userCash>Integer.parseInt(productPrice)){
            showWalletAmount=Integer.parseInt(productPrice);
          }
          cashBackView.showUserWalletAmount=showWalletAmount;
          useCashBackTxtView.setText("Pay Rs. "+cashBackView.showUserWalletAmount+"/- by wallet");
          cashBackView.iconView.setVisibility(View.VISIBLE);
          cashBackView.iconView.setImageResource(R.drawable.use_cashback_uncheck_icon);
        }
        
      }
      
      // Full price text; cashBackClicked replaces it when the row is ticked.
      buyText.setText("Pay  "+productPriceTO.getCurrencyTxt()+productPriceTO.getProductPrice()+"/-");
      buySubText.setText("Through our secure Payment Gateway");
    }else if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.FORTUMO){
      buyText.setText("Pay  "+productList.get(position).getCurrencyTxt()+productList.get(position).getProductPrice()+"/-");
      // A return value of 2 selects the mobile-balance wording; any other value uses the gateway
      // wording, matching the launch choice in the click handler.
      if(LoginLibUtils.isSimCardIserted(context) ==2){
        //fortumo
        buySubText.setText("From your mobile balance");
      }else{
        buySubText.setText("Through our secure Payment Gateway");
      }
    }else if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET){
      buyText.setText("Pay  "+productPriceTO.getCurrencyTxt()+productPriceTO.getProductPrice()+"/-");
      // The sub-text follows the configured app store. The shown price comes from the store lookup
      // below, not from productPriceTO.
      if(LoginLibConstants.appStore==LoginLibConstants.APP_STORE.AMAZON){
        buySubText.setText("From Amazon");
      }else{
        buySubText.setText("From your Google Wallet");
      }
      // The price row is keyed by the store SKU from getGoogleProductId, not by the product id. A
      // reused row keeps its cached price but is pointed at this page's views, so later callbacks
      // update the visible page.
      ViewPriceMap map = new ViewPriceMap();
      map.productId = productPriceTO.getGoogleProductId();
      if(!viewPriceMaps.contains(map)){
        map.textView = buyText;
        map.buySubText = buySubText;
        map.loadingProgressBar = buyTextLoadingProgressBar;
        viewPriceMaps.add(map);
      }else{
        int indexOf = viewPriceMaps.indexOf(map);
        map = viewPriceMaps.get(indexOf);
        map.textView = buyText;
        map.loadingProgressBar = buyTextLoadingProgressBar;
        map.buySubText = buySubText;
      }
      // Only a row without a cached price triggers a lookup, so swiping back to a page does not
      // fetch again.
      if(map.price==null){
        //start price loading for google item
        getPriceFromGoogle(map.productId, map);
      }
    }


    updatePrice();//to refresh if price loaded on same page
    final CashBackView tempCashBackView = cashBackView;
    buyCompleteCourseBtnMain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A tap while the store price is still missing retries the lookup instead of buying. The
        // GOOGLE_WALLET branch above has already made sure a row exists for this SKU.
        if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET){
          ViewPriceMap map = new ViewPriceMap();
          map.productId = productList.get(position).getGoogleProductId();
          if(viewPriceMaps.contains(map)){
            int indexOf = viewPriceMaps.indexOf(map);
            ViewPriceMap map1 = viewPriceMaps.get(indexOf);
            if(map1.price==null){
              //start price loading for google item
              getPriceFromGoogle(map1.productId, map1);
              return;
            }
          }
        }

        // The connectivity check comes after the retry above, so an offline tap on a page with no
        // price still starts a lookup.
        if(LoginLibUtils.isConnected(context)){
          if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.PAYMENT_GATEWAY){
            Intent intent = new Intent(context,PaymentActivity.class);
            intent.putExtra("priceTO", productPriceTO);
            // The wallet flag is the tick state of the row captured when this page was built.
            intent.putExtra("useWallet", tempCashBackView.isChecked);
            ((Activity)context).startActivity(intent);
          }else if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET){
            Intent intent = new Intent(context,GoogleInAppBillingActivity.class);
            intent.putExtra("googleProductId",productPriceTO.getGoogleProductId());
            intent.putExtra("productId",productPriceTO.getProductId());
            intent.putExtra("groupId",""+LoginLibUtils.getGroupId(context));
            ViewPriceMap map = new ViewPriceMap();
            map.productId = productPriceTO.getGoogleProductId();
            // indexOf finds the row created while the page was built, and its cached store price
            // string is passed on as productPrice.
            int indexOf = viewPriceMaps.indexOf(map);
            intent.putExtra("productPrice",viewPriceMaps.get(indexOf).price);
            context.startActivity(intent);
          }
          else if(productPriceTO.getProductType()==ProductPriceTO.PRODUCT_TYPE.FORTUMO){
            // With isSimCardIserted at 2, payment goes through FortumoPaymentFunctionClass and
            // currentProductId records the product. Otherwise the gateway screen opens with the
            // price object and no wallet flag.
            if(LoginLibUtils.isSimCardIserted(context)==2){
              FortumoPaymentFunctionClass fortumoPaymentFunctionClass = new FortumoPaymentFunctionClass();
              fortumoPaymentFunctionClass.payByFortumo(productPriceTO.getFortumoIds(),context,productPriceTO.getProductName(),1010);
              currentProductId = productPriceTO.getProductId();
            }else{
              Intent intent = new Intent(context,PaymentActivity.class);
              intent.putExtra("priceTO", productPriceTO);
              ((Activity)context).startActivity(intent);
            }
          }

          // The dialog closes after any launch from the branches above, but not on the retry path
          // or offline, which return or show a toast first.
          paymentDialog.dismiss();
        }else{
          LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
        }
      }
    });

    viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);//avoid overscroll visual cues
    return view;
  }
 
  /**
   * Starts a store lookup on a new listener object and swaps the row's button and sub-text for its
   * spinner. The result arrives through postSKUDetails or errorOccured. The row must already hold
   * its views, which both callers ensure.
   */
  private void getPriceFromGoogle(String sku,ViewPriceMap map){
    new LocalGetProductPriceFromGoogle().getSKUDetails(sku, context);
    map.buySubText.setVisibility(View.INVISIBLE);
    map.textView.setVisibility(View.INVISIBLE);
    map.loadingProgressBar.setVisibility(View.VISIBLE);
  }
  /**
   * Walks all cached rows and shows each loaded price, so one callback also refreshes other pages
   * whose price arrived earlier.
   */
  private void updatePrice(){
    for (int i = 0; i < viewPriceMaps.size(); i++) {
      ViewPriceMap map = viewPriceMaps.get(i);
      if(map.price!=null){
        map.textView.setText("Pay "+map.price);
        map.buySubText.setVisibility(View.VISIBLE);
        map.textView.setVisibility(View.VISIBLE);
        map.loadingProgressBar.setVisibility(View.INVISIBLE);
      }
    }
  }
  /**
   * For each row whose SKU matches ignoring case, shows a toast and Try Again text. Its price is
   * still null, so the next tap on the button takes the retry path in the click handler.
   */
  private void retryPrice(String sku){
    for (int i = 0; i < viewPriceMaps.size(); i++) {
      ViewPriceMap map = viewPriceMaps.get(i);
      if(map.productId.equalsIgnoreCase(sku)){
        TextView textView = map.textView;
        LoginLibUtils.showToastInCenter(context, "Unable to load prices. Please try again.");
        textView.setText("Try Again");
        map.textView.setVisibility(View.VISIBLE);
        map.loadingProgressBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Removes only the page view. cashBackViews and viewPriceMaps keep their entries, which lets a
   * re-created page restore its state.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object obj) {
    container.removeView((View) obj);
  }
  
  /**
   * Cash-back rows across all PAYMENT_GATEWAY pages instantiated so far, at most one per product
   * id ignoring case.
   */
  private ArrayList<CashBackView> cashBackViews = new ArrayList<PaymentProductAdapter.CashBackView>();
  /**
   * Ties a product's cash-back views to its wallet state. Equality compares productId ignoring
   * case and hashCode is constant, so equal instances always share a hash.
   */
  private class CashBackView{
    public View mainView;
    public View useCashBackLayoutProgressBar;
    public int originalPrice;
    public int discountedPrice;
    /**
     * Wallet amount offered for this product, already capped at its price; cashBackClicked
     * subtracts it.
     */
    public int showUserWalletAmount;
    public String productId;
    public TextView textView;
    public ImageView iconView;
    public boolean isChecked;
    public ProductPriceTO priceTO;
    @Override
    public boolean equals(Object o) {
      CashBackView cashBackView = (CashBackView) o;
      return cashBackView.productId.equalsIgnoreCase(productId);
    }
    @Override
    public int hashCode() {
      return 0;
    }
  }
  
  /**
   * Per-SKU store price cache plus the views of the page showing that SKU, with the same equality
   * scheme as CashBackView.
   */
  private class ViewPriceMap{
    public String productId;
    /**
     * Null until postSKUDetails delivers a price string, which updatePrice shows after the word
     * Pay.
     */
    public String price;
    public TextView textView;
    public TextView buySubText;
    public View loadingProgressBar;

    @Override
    public boolean equals(Object o) {
      ViewPriceMap map = (ViewPriceMap) o;
      return map.productId.equalsIgnoreCase(productId);
    }
    @Override
    public int hashCode() {
      return 0;
    }
  }
  
  /**
   * Receives store lookup results. Each callback finds or creates the row for the SKU, then
   * refreshes the views.
   */
  private class LocalGetProductPriceFromGoogle extends GetProductPriceFromGoogle{

    @Override
    public void postSKUDetails(String sku, String price) {
      ViewPriceMap map = new ViewPriceMap();
      map.productId = sku;
      if(!viewPriceMaps.contains(map)){
        map.productId = sku;
        map.price = price;
        viewPriceMaps.add(map);
      }else{
        int indexOf = viewPriceMaps.indexOf(map);
        ViewPriceMap map2 = viewPriceMaps.get(indexOf);
        map2.price = price;
      }
      updatePrice();
    }
    @Override
    public void errorOccured(String sku) {
      ViewPriceMap map = new ViewPriceMap();
      map.productId = sku;
      if(!viewPriceMaps.contains(map)){
        map.productId = sku;
        viewPriceMaps.add(map);
      }else{
        int indexOf = viewPriceMaps.indexOf(map);
        ViewPriceMap map2 = viewPriceMaps.get(indexOf);
      }
      retryPrice(sku);
    }
    
  }
  
}
