/*
 * Runs a three-level region picker in a dialog: a sido list, then gugun, then dong, all shown in
 * one GridView by swapping in a new adapter. onCreate asks LocationLoader for level 1 through
 * LocationRequest, and each loaded list comes back on messageHandler, whose message.what picks the
 * adapter to build. onItemClick works out the level from the current adapter's type, updates the
 * title and selectedRegion, and then either requests the next level or ends the pick.
 * LocationSelectListener gets the result in one of three ways: a click on a gugun or dong with an
 * empty name, confirm (which sends selectedRegion) or cancel (which sends null). Every displayed
 * name is chosen by the app language: TW, CN, JP, or the default fields for any other value.
 */
package app.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import app.common.AppPrefs;
import app.common.DimenRes;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.ViewResIds;

/**
 * The dialog is its own grid item listener and button listener, so one onItemClick serves all
 * three levels and one onClick serves both buttons.
 */
public class LocationDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

  private Activity activity;
  /**
   * Set on every grid click at any level; confirm passes it to the listener as it stands.
   */
  private LocationInfo selectedRegion;

  private GridView locationGridView;

  private TextView titleView;

  private Button confirmButton;

  private LocationSelectListener listener;

  private final int mode;

  /**
   * These three are called only from messageHandler, and each one forwards to the matching show
   * method.
   */
  private void setSidoList(List locationList) {
    showSidoList(locationList);
  }

  private void setGugunList(List locationList) {
    showGugunList(locationList);
  }

  private void setDongList(List locationList) {
    showDongList(locationList);
  }

  /**
   * Holds LocationInfo objects in a raw List and casts each one in getView.
   */
  class SidoAdapter extends BaseAdapter {

    Context context;
    List items;
    LayoutInflater inflater;

    public SidoAdapter(Context context, List items) {
      this.context = context;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.items = items;
    }

    /**
     * A null list shows as an empty grid rather than failing.
     */
    public int getCount() {
      if(items == null) return 0;
      return items.size();
    }

    public Object getItem(int position) {
      return items.get(position);
    }

    /**
     * Every row reports id 0, so the id argument of onItemClick carries nothing; the dialog reads
     * the position instead.
     */
    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if(view == null) {
        // Only freshly inflated rows get the common_box_height height here; recycled rows keep the
        // params they already have.
        view = inflater.inflate(LayoutResIds.location_list_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(DimenRes.common_box_height)));

      }

      TextView textView = (TextView) view.findViewById(android.R.id.text1);

      String tempSido = null;

      // getContext() here resolves to the enclosing dialog's context, not the adapter's context
      // field.
      if ("TW".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempSido = ((LocationInfo) items.get(position)).getSidoChn1();
      } else if ("CN".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempSido = ((LocationInfo) items.get(position)).getSidoChn2();

      } else if ("JP".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempSido = ((LocationInfo) items.get(position)).getSidoJp();

      } else {
        tempSido = ((LocationInfo) items.get(position)).getSido();
      }

      textView.setText(tempSido);

      return view;
    }
  }

  /**
   * Level-2 rows; an entry whose id ends in eight zeros gets the region_all text appended to its
   * label.
   */
  class GugunAdapter extends BaseAdapter {

    Context context;
    List items;
    LayoutInflater inflater;

    public GugunAdapter(Context context, List items) {
      this.context = context;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.items = items;
    }

    public int getCount() {
      if(items == null) return 0;
      return items.size();
    }

    public Object getItem(int position) {
      return items.get(position);
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if(view == null) {
        view = inflater.inflate(LayoutResIds.location_list_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(DimenRes.common_box_height)));

      }

      TextView textView = (TextView) view.findViewById(android.R.id.text1);

      String tempGugun = null;
      Log.d("OKHTTP", "int Position: " + position);
      Log.d("OKHTTP", "locations.get(position).getGugun_chn1();" + ((LocationInfo) items.get(position)).getGugunJp());

      if ("TW".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempGugun = ((LocationInfo) items.get(position)).getGugunChn1();
        if (tempGugun != null && tempGugun.isEmpty() && ((LocationInfo) items.get(position)).getId().contains("00000000")) {
          tempGugun = ((LocationInfo) items.get(position)).getSidoChn1();
        }
      } else if ("CN".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempGugun = ((LocationInfo) items.get(position)).getGugunChn2();
        if (tempGugun != null) {
          if (tempGugun.isEmpty() && ((LocationInfo) items.get(position)).getId().contains("00000000")) {
            tempGugun = ((LocationInfo) items.get(position)).getSidoChn2();
          }
        }
      } else if ("JP".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempGugun = ((LocationInfo) items.get(position)).getGugunJp();
        if (tempGugun != null) {
          if (tempGugun.isEmpty() && ((LocationInfo) items.get(position)).getId().contains("00000000")) {
            tempGugun = ((LocationInfo) items.get(position)).getSidoJp();
          }
        }
      } else {
        tempGugun = ((LocationInfo) items.get(position)).getGugun();
        if (tempGugun != null) {
          if (tempGugun.isEmpty() && ((LocationInfo) items.get(position)).getId().contains("00000000")) {
            tempGugun = ((LocationInfo) items.get(position)).getSido();
          }
        }
      }

      // Underscores in names are shown as spaces. A missing name shows as an empty one.
      tempGugun = tempGugun == null ? "" : tempGugun.replace("_", " ");

      // The suffix needs the eight zeros at the very end of the id, which is a stricter test than
      // the contains used for the fallback above.
      textView.setText((((LocationInfo) items.get(position)).getId().endsWith("00000000")) ? tempGugun + context.getString(StringRes.region_all) : tempGugun);

      return view;
    }

  }

  /**
   * Level-3 rows; all three name levels are read so that an entry with no dong name can be
   * labelled by a higher level.
   */
  class DongAdapter extends BaseAdapter {

    Context context;
    List items;
    LayoutInflater inflater;

    public DongAdapter(Context context, List items) {
      this.context = context;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.items = items;
    }

    public int getCount() {
      if(items == null) return 0;
      return items.size();
    }

    public Object getItem(int position) {
      return items.get(position);
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if(view == null) {
        view = inflater.inflate(LayoutResIds.location_list_item, null);
      }

      // Unlike the other two adapters, this one resets the row height on every call, recycled rows
      // included.
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(DimenRes.common_box_height)));

      TextView textView = (TextView) view.findViewById(android.R.id.text1);

      String tempDong = null;
      String tempGugun = null;
      String tempSido = null;
      String idStr = null;

      if ("TW".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempDong = ((LocationInfo) items.get(position)).getDongChn1();
        tempGugun = ((LocationInfo) items.get(position)).getGugunChn1();
        tempSido = ((LocationInfo) items.get(position)).getSidoChn1();
        idStr = ((LocationInfo) items.get(position)).getId();

      } else if ("CN".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempDong = ((LocationInfo) items.get(position)).getDongChn2();
        tempGugun = ((LocationInfo) items.get(position)).getGugunChn2();
        tempSido = ((LocationInfo) items.get(position)).getSidoChn2();
        idStr = ((LocationInfo) items.get(position)).getId();

      } else if ("JP".equals(AppPrefs.getAppLanguage(getContext()))) {
        tempDong = ((LocationInfo) items.get(position)).getDongJp();
        tempGugun = ((LocationInfo) items.get(position)).getGugunJp();
        tempSido = ((LocationInfo) items.get(position)).getSidoJp();
        idStr = ((LocationInfo) items.get(position)).getId();

      } else {
        tempDong = ((LocationInfo) items.get(position)).getDong();
        tempGugun = ((LocationInfo) items.get(position)).getGugun();
        tempSido = ((LocationInfo) items.get(position)).getSido();
        idStr = ((LocationInfo) items.get(position)).getId();

      }

      // Example: id 1111000000 with an empty dong shows its gugun name plus region_all, while id
      // 3611000000 shows its sido name plus region_all. An id that does not end in five zeros
      // keeps the empty name.
      if (tempDong != null) {
        if (tempDong.isEmpty() && idStr.endsWith("00000")) {
          // 동이 비어 있는 전체 항목은 구군명으로 대체. 단, 3611000000 은 시도명을 사용.
          tempDong = (idStr.equals("3611000000") ? tempSido : tempGugun)  + context.getString(StringRes.region_all);
          textView.setText(tempDong);

          return view;
        }
      }
      textView.setText(tempDong);


      return view;
    }
  }

  /**
   * Only stores references; the views, the request and the loader are built in onCreate, so
   * nothing loads until the dialog is first shown.
   */
  public LocationDialog(Activity activity, LocationSelectListener listener) {
    super(activity);
    this.mode = 0;
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The grid's current adapter tells which level was clicked, because one grid and one listener
    // serve all three.
    Adapter adapter = parent.getAdapter();
    if(adapter instanceof SidoAdapter) {

      selectedRegion = (LocationInfo) adapter.getItem(position);
      String sido = getSidoName(selectedRegion);

      titleView.setText(sido);
      if (selectedRegion.getId().equals("3600000000")) {
        // 3600000000 은 구,군 없이 바로 동을 요청한다.
        requestDong(sido, sido, 0);
      } else {
        // The same loader and request are reused across levels: the loader is switched to level 2,
        // then the request is filled with the chosen sido and run with that loader.
        locationLoader.loadLevel(2);
        locationRequest.setSido(sido);
        locationRequest.setLevel(0);
        locationRequest.execute(locationLoader);
      }

    } else if(adapter instanceof GugunAdapter) {

      // A gugun entry also carries its sido names, so both names are read from the same entry for
      // the title and the dong request.
      selectedRegion = (LocationInfo) adapter.getItem(position);

      String sido = getSidoName(selectedRegion);
      String gugun = getGugunName(selectedRegion);
      Log.d("configLocation", "selectedSido: " +sido);
      Log.d("configLocation", "selectedGugun: "+gugun);

      // An empty gugun name ends the selection at once, without waiting for confirm or a dong
      // list.
      if (gugun != null && gugun.isEmpty()) {
        if(listener != null) {
          listener.onLocationSelected(this, selectedRegion);
        }
        return;
      } else {
        // A named gugun can already be confirmed, so confirm appears now while the dong list is
        // still requested for a finer pick.
        confirmButton.setVisibility(View.VISIBLE);
        titleView.setText(sido + " " + gugun);

        // The code stops here without a dong request when the entry's default-language sido name
        // equals the title text that was just set.
        boolean eitherNull = ((titleView.getText()==null)||(selectedRegion.getSido()==null));
        if (!eitherNull) {
          boolean sameSido = selectedRegion.getSido().equals(titleView.getText());
          if(sameSido) {
            return;
          }
        }
      }

      // Dong is requested only when both names are non-null, using option 0 as the sido click
      // does.
      boolean hasGugun = ((sido != null) & (gugun != null));
      if (hasGugun) {
        requestDong(sido, gugun, 0);
      }

    } else if(adapter instanceof DongAdapter) {

      selectedRegion = (LocationInfo) adapter.getItem(position);

      String sido = getSidoName(selectedRegion);
      String gugun = getGugunName(selectedRegion);
      String dong = getDongName(selectedRegion);

      Log.d("configLocation", "selectedSido: " +sido);
      Log.d("configLocation", "selectedGugun: "+gugun);
      Log.d("configLocation", "selectedDong: "+dong);

      // As with gugun, an empty dong name ends the pick at once; otherwise the title shows all
      // three names and confirm becomes visible.
      if (dong != null && dong.isEmpty()) {
       if(listener != null) {
          listener.onLocationSelected(this, selectedRegion);
        }
      } else {
        confirmButton.setVisibility(View.VISIBLE);
        titleView.setText(sido + " " + gugun + " " + dong);
      }
    }
  }

  /**
   * Picks one name level of an entry with the same TW/CN/JP/default mapping as the adapters. The
   * result may be null or empty, and onItemClick treats those two cases differently.
   */
  private String getSidoName(LocationInfo info) {
    String language = AppPrefs.getAppLanguage(activity);
    String tempSido = null;
    if ("TW".equals(language)) {
      tempSido = info.getSidoChn1();
    } else if ("CN".equals(language)) {
      tempSido = info.getSidoChn2();
    } else if ("JP".equals(language)) {
      tempSido = info.getSidoJp();
    } else {
      tempSido = info.getSido();
    }
    return tempSido;
  }

  private String getGugunName(LocationInfo info) {
    String language = AppPrefs.getAppLanguage(activity);
    String tempGugun = null;
    if ("TW".equals(language)) {
      tempGugun = info.getGugunChn1();
    } else if ("CN".equals(language)) {
      tempGugun = info.getGugunChn2();
    } else if ("JP".equals(language)) {
      tempGugun = info.getGugunJp();
    } else {
      tempGugun = info.getGugun();
    }
    return tempGugun;
  }

  private String getDongName(LocationInfo info) {
    String language = AppPrefs.getAppLanguage(activity);
    String tempDong = null;
    if ("TW".equals(language)) {
      tempDong = info.getDongChn1();
    } else if ("CN".equals(language)) {
      tempDong = info.getDongChn2();
    } else if ("JP".equals(language)) {
      tempDong = info.getDongJp();
    } else {
      tempDong = info.getDong();
    }

    Log.d("OKHTTP", "getSelectedDong: "+tempDong);

    return tempDong;
  }

  /**
   * Each show method returns early if it is called before onCreate has found the grid; otherwise
   * it builds a new adapter over the list, replacing whatever level was shown.
   */
  private void showDongList(List locations) {
    if(locationGridView == null)
      return;

    DongAdapter adapter = new DongAdapter(getContext(), locations);
    locationGridView.setAdapter(adapter);
  }


  private void showGugunList(List locations) {
    if(locationGridView == null)
      return;

    GugunAdapter adapter = new GugunAdapter(getContext(), locations);
    locationGridView.setAdapter(adapter);
  }

  private void showSidoList(List locations) {
    Log.d("configLocation", "locationGridView: "+locationGridView);
    if(locationGridView == null)
      return;

    SidoAdapter adapter = new SidoAdapter(getContext(), locations);
    locationGridView.setAdapter(adapter);
  }

  /**
   * Depends on onCreate having created locationLoader and locationRequest. The loader is set to
   * level 3, and option becomes the request's level.
   */
  void requestDong(String sido, String gugun, int option) {

    Log.d("OKHTTP", "requested sido gugun's dong: " + sido+gugun);

    locationLoader.loadLevel(3);
    locationRequest.setSido(sido);
    locationRequest.setGugun(gugun);
    locationRequest.setLevel(option);
    locationRequest.execute(locationLoader);

  }

  @Override
  public void onClick(View v) {
    // Cancel sends null so the listener can tell it apart from a pick; neither button dismisses
    // the dialog in this class.
    int id = v.getId();
    if(id == ViewResIds.cancelBtn) {
      if(listener != null) {
        listener.onLocationSelected(this, null);
      }

    } else if(id == ViewResIds.confirmBtn) {
      if(listener != null) {
        listener.onLocationSelected(this, selectedRegion);
      }
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("configLocation", "onCreate: ");
    // requestWindowFeature has to run before setContentView, which is why it comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // With a transparent window background, only the layout's own drawing shows.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(LayoutResIds.dialog_location_choose);

    titleView = (TextView) findViewById(ViewResIds.titleTextView);
    titleView.setText(StringRes.loc_select_b);

    locationGridView = (GridView) findViewById(ViewResIds.locationGridView);
    locationGridView.setOnItemClickListener(this);

    Button cancelButton = (Button) findViewById(ViewResIds.cancelBtn);
    cancelButton.setOnClickListener(this);

    confirmButton = (Button) findViewById(ViewResIds.confirmBtn);
    confirmButton.setOnClickListener(this);
    // Confirm stays hidden until a gugun or dong with a non-empty name is clicked.
    confirmButton.setVisibility(View.GONE);

    // The request and the loader built here are reused for every later level, and the loader sends
    // its results to messageHandler.
    locationRequest = new LocationRequest(activity);

    locationLoader = new LocationLoader(activity, messageHandler);
    locationLoader.loadLevel(1);

    // Starts the first load; the sido list appears when a message with what 1 arrives.
    locationRequest.execute(locationLoader);
  }

  /**
   * Both stay null until onCreate, yet onItemClick and requestDong use them without checking.
   */
  private LocationRequest locationRequest = null;
  private LocationLoader locationLoader = null;

  // message.what: 1 = sido, 2 = gugun, 3 = dong list loaded
  private Handler messageHandler = new Handler(new Handler.Callback() {

    // Runs on the looper of the thread that built the dialog. A message whose obj is not a List is
    // ignored, and returning true marks every message as handled.
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
      switch(msg.what) {
        case 3:
          if(msg.obj instanceof List<?>) {
            setDongList((List) msg.obj);
          }
          break;
        case 2:
          if(msg.obj instanceof List<?>) {
            setGugunList((List) msg.obj);
          }
          break;
        case 1:
          if(msg.obj instanceof List<?>) {
            setSidoList((List) msg.obj);

            Log.d("configLocation", "SidoResult: " + msg.obj);
          }
          break;
        default:
          break;
      }

      return true;
    }
	});

  /**
   * Receives the dialog itself and the chosen entry, or null on cancel; the same callback serves
   * the immediate picks and confirm.
   */
  public interface LocationSelectListener {
    public void onLocationSelected(Dialog dialog, LocationInfo info);
  }

}
