/*
 * Lists the files saved under the AtsErp_Cloud folder of external storage, shows their names in a
 * list that can be filtered, and opens a tapped file in a ShowBillInfo fragment. onCreateView
 * builds the screen: getListofFile fills the shared flist with file names, and a MyListAdapter
 * over flist is set on the ListView. The text watcher and the search button each build a new
 * adapter over a filtered copy of flist. The item click handler reads the chosen name from
 * whichever adapter is current, loads that file as UTF-8 text into aBuffer, and passes the text
 * and full path to ShowBillInfo through its arguments.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.activity.Login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HistoryFragment extends Fragment {

	/**
	 * Root of the showbill layout, returned by onCreateView and searched for the child widgets.
	 */
	View view;
	Button  searchbtn;
	EditText  search;
	ListView list;
	/**
	 * Text of the last file opened, reset to empty on every tap before it is put in the fragment
	 * arguments.
	 */
	String aBuffer;
	/**
	 * File names from the storage folder, unfiltered; the raw type lets it be passed to
	 * MyListAdapter's ArrayList<String> parameter. Filtered results are new lists, so flist is
	 * only replaced by getListofFile or onCreateView.
	 */
	ArrayList flist;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = (LayoutInflater)getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh showbill layout into the view field with no parent; the widgets wired
		// in onCreateView remain those of the layout already on screen.
		view = inflater.inflate(R.layout.showbill, null);

	}

	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the activity's options menu.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.showbill, container, false);

		search=(EditText)view.findViewById(R.id.search);
		searchbtn=(Button)view.findViewById(R.id.searchbtn);
		// Home.mToolbar is a static toolbar of the Home activity; any failure here, such as a
		// missing support action bar, is swallowed so the list still loads.
		try {

			Home.mToolbar.setTitle("History");
			((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		} catch (Exception e) {
		}

		// getListofFile replaces flist only when the listing succeeds, so this empty list is what
		// remains when the folder cannot be read.
		flist=new ArrayList();
		getListofFile();

		list=(ListView)view.findViewById(R.id.list);

		MyListAdapter adapter = new MyListAdapter(getActivity(),flist);
		// An empty flist leaves the ListView with no adapter and shows a toast instead.
		if (flist.size() > 0) {
			list.setAdapter(adapter);
		}
		if (flist.size() < 1) {
			Toast.makeText(getActivity(),"There are no bills on sdcard ",Toast.LENGTH_LONG).show();
			System.out.println("FIrst.size...................... " + flist.size());
		}


		try {
			search.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(final CharSequence s, final int start,
											  final int count, final int after) {
				}
				public void onTextChanged(final CharSequence s, final int start,
										  final int before, final int count) {
					// The filter reads the EditText rather than s, which hold the same text here.
					// Matching is a case-insensitive substring test: typing "BILL" keeps
					// "bill_12.txt" and drops "stock.txt".
					if(s.length() > 0){
						ArrayList<String> listsearch = new ArrayList<String>();
						for (int i = 0; i < flist.size(); i++) {
							if ((flist.get(i).toString().toLowerCase())
									.contains(search.getText().toString().toLowerCase())) 
							{
								listsearch.add(flist.get(i).toString());
							}
						}
						MyListAdapter adapter = new MyListAdapter(getActivity(), listsearch);
						list.setAdapter(adapter);

					}
					else{
						// Clearing the box restores the full list; if flist is empty the last
						// adapter stays.
						MyListAdapter adapter = new MyListAdapter(getActivity(),flist);
						if (flist.size() > 0) {
							list.setAdapter(adapter);
						}
					}
				}
				public void afterTextChanged(final Editable s) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs the same filter on demand; with an empty box contains("") is true for every name,
		// so the whole list is shown.
		searchbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> listsearch = new ArrayList<String>();
				for (int i = 0; i < flist.size(); i++) {
					if ((flist.get(i).toString().toLowerCase())
							.contains(search.getText().toString().toLowerCase())) 
					{
						listsearch.add(flist.get(i).toString());
					}
				}
				MyListAdapter adapter = new MyListAdapter(getActivity(), listsearch);
				list.setAdapter(adapter);
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

				// Takes the name from the adapter now set on the list, so a position in a filtered
				// list maps to the right file rather than to the same index in flist.
				String selectedfile = Environment.getExternalStorageDirectory()
						+ "/AtsErp_Cloud/"
						+list.getAdapter().getItem(position);

				System.out.println("selected item..."
						+ selectedfile);
				try {

					File f = (new File(selectedfile));
					FileInputStream fIn = new FileInputStream(f);
					BufferedReader myReader = new BufferedReader(
							new InputStreamReader(fIn, "UTF-8"));
					String aDataRow = "";
					aBuffer = "";
					// readLine strips line endings, so each line is joined back with \n; a file
					// with lines "a" and "b" becomes "a\nb\n".
					while ((aDataRow = myReader.readLine()) != null) {
						aBuffer += aDataRow + "\n";
					}
					myReader.close();
					Fragment fragment = new ShowBillInfo();
					// Sets the shared static Login.flow to "gen" before the bill screen is shown.
					Login.flow="gen";
					Bundle args=new Bundle();
					args.putString("fileData", aBuffer);
					args.putString("fileName", selectedfile);
					fragment.setArguments(args);
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.setCustomAnimations( android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					// Replaces whatever is in R.id.frame and records the step on the back stack,
					// so Back returns to this history list.
					fragmentTransaction.replace(R.id.frame,fragment,"Home");
					fragmentTransaction.addToBackStack("Home");
					fragmentTransaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),"Error to access directory",Toast.LENGTH_LONG).show();
				}



			}
		});



		return view;
	}

	
	
	

	/**
	 * Fills flist with the names of every entry in the folder, subdirectories included, in the
	 * order File.listFiles gives, which is not sorted.
	 */
	public void getListofFile()
	{
		// Each entry is listed by its file name, whatever the depth of the storage path.
		try {
			File dir = new File(Environment.getExternalStorageDirectory()+ "/AtsErp_Cloud/");

			// listFiles returns null when the folder does not exist or cannot be read, so
			// files.length throws and control goes to the catch with flist left as it was.
			File[] files = dir.listFiles();

			int len=files.length;

			System.out.println("length is ... " + len);

			flist=new ArrayList();
			// Example: "/storage/emulated/0/AtsErp_Cloud/bill.txt" is listed as "bill.txt".
			for (int i = 0; i < files.length; i++) {
				System.out.println("file names from sdcard/AtsErp_Cloud/---------->> "
						+ files[i].getName());
				flist.add(files[i].getName());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Repeats the same listing once; if it fails again the error is only printed.
			try {
				File dir = new File(Environment.getExternalStorageDirectory()+ "/AtsErp_Cloud/");

				File[] files = dir.listFiles();

				int len=files.length;

				System.out.println("length is ... " + len);

				flist=new ArrayList();
				for (int i = 0; i < files.length; i++) {
					System.out.println("file names from sdcard/AtsErp_Cloud/---------->> "
							+ files[i].getName());
					flist.add(files[i].getName());
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
	/**
	 * Puts a back arrow on a toolbar when homeAsUp is true and makes a tap on it restart Home.
	 */
	public class ToolbarConfigurer implements View.OnClickListener {

		private Activity activity;

		public ToolbarConfigurer(final Activity activity, final Toolbar toolbar, boolean homeAsUp) {
			this.activity = activity;
			if (homeAsUp) {
				toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
				toolbar.setNavigationOnClickListener(this);
			}
		}
		@Override
		public void onClick(final View view) {
			// Finishes the current Home activity and starts a new Home with a slide animation.
			Home.getInstance().finish();
			Intent i= new Intent(Home.getInstance(), Home.class);
			Home.getInstance().startActivity(i);
			Home.getInstance().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	/**
	 * Shows each string of data as one listchild row; the list passed in is kept by reference.
	 */
	public class MyListAdapter extends BaseAdapter {
		private ArrayList<String> data;
		private LayoutInflater inflater = null;

		public MyListAdapter(final Context context, final ArrayList<String> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public String getItem(final int position) throws IndexOutOfBoundsException {
			// Positions outside 0..size-1 make ArrayList throw IndexOutOfBoundsException.
			return data.get(position);
		}

		@Override
		public long getItemId(final int position) throws IndexOutOfBoundsException {
			// Both branches return the position itself as the id.
			if (position < getCount() && position >= 0) {
				return position;
			} else {
				return position;
			}
		}
		@Override
		public int getViewTypeCount() {
			// Only the listchild layout is used, so any recycled row can serve any position.
			return 1;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			getItem(position);
			View view;
			// Reuses a recycled row when the ListView offers one and inflates only when it is
			// null.
			if (convertView == null) {
				view = inflater.inflate(R.layout.listchild, null);

			} else {
				view = convertView;

			}
			final TextView txtView = (TextView) view.findViewById(R.id.text);
		
			txtView.setText(data.get(position));
			return view;
		}
	}

}
