/*
 * Shows a titled list of strings in an AlertDialog and passes the tapped row to an optional
 * listener after closing. newInstance packs the list and title into the arguments and onCreate
 * unpacks them. onCreateDialog inflates the layout and has init wire the title, a close icon and
 * the list adapter.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;

import java.util.ArrayList;

public class ListDialog extends DialogFragment{

    private ArrayList<String> list;
    private String mtitle ;
    private DialogListListener mListListener = null;

    public interface DialogListListener{
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * The list and title travel in the arguments bundle, so they survive fragment recreation; the
     * listener, set later through setDialogClickListener, is only a field.
     */
    public static ListDialog newInstance(ArrayList<String> list,String title){
        Bundle bundle= new Bundle();
        bundle.putStringArrayList("list",list);
        bundle.putString("title", title);
        ListDialog listDialog= new ListDialog();
        listDialog.setArguments(bundle);
        return listDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getArguments()!=null){
            // If no title was given, the default passed to getString is used.
            mtitle = getArguments().getString("title","add title in argument");

            list = getArguments().getStringArrayList("list");
            // A missing list becomes an empty one, so the adapter never receives null.
            if( list ==null){
                list=new ArrayList<String>();
            }
        }else{
            // A fragment created without arguments fails here, so instances should come from
            // newInstance.
            throw new ClassCastException ("you have to implement DialogListListener ");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        View view= inflater.inflate(R.layout.dialog_list,null);

        init(view);

        builder.setView(view);

        return builder.create();
    }

    private void init(View view){

        ImageView cross= (ImageView)view.findViewById(R.id.cross);

        setCrossListener(cross);

        TextView title=(TextView)view.findViewById(R.id.title);
        title.setText(mtitle);

        ListView listview =(ListView)view.findViewById(R.id.listView);
        // Each row uses the platform's one-line item layout and shows the string at that index.
        ArrayAdapter<String> adapter =new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,list);
        listview.setAdapter( adapter );
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs; the listener is set
                // through setDialogClickListener and is skipped when it has not been set.
                dismiss();
                if (mListListener != null) {
                    mListListener.onItemClick(parent,view,position, id);
                }
            }
        });
    }

    /**
     * The cross icon closes the dialog without notifying the listener.
     */
    private void setCrossListener(ImageView cross){
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDialogClickListener(DialogListListener dialogClickListener){
        this.mListListener= dialogClickListener;
    }


}
