/*
 * Builds an AlertDialog that describes one bus line, all inside the constructor. It looks the line
 * number up in LsBasicData.base_runLine and takes the operator, service hours, fare and complaint
 * number. It picks an icon by operator name and fills the content TextView with the first and last
 * station names, the station count and those details.
 */
package com.jallarex.changshabustrip.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.entity.Station;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class LsDetailDialog extends AlertDialog {

	public LsDetailDialog(Context context, ArrayList<Station> stationList,
			String runLineName) {
		super(context);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_ls_sitedetail, null);

		// A null listener still gets the default AlertDialog behaviour of dismissing the dialog on
		// click.
		setButton("确定", (DialogInterface.OnClickListener) null);
		String dept = "";
		String runTime = "";
		String price = "";
		String complaint_call = "";

		// Every entry is checked, and when several match the last one wins; with no match all four
		// fields stay empty, which gives an empty title and the default icon.
		for (int i = 0; i < LsBasicData.base_runLine.length; i++) {
			if (LsBasicData.base_runLine[i].getLINENO().equals(runLineName)) {
				dept = LsBasicData.base_runLine[i].getUNITNAME();
				runTime = LsBasicData.base_runLine[i].getBEGINENDTIME();
				price = LsBasicData.base_runLine[i].getTICKET();
				complaint_call = LsBasicData.base_runLine[i].getCOMPLAINT_CALL();
			}
		}

		String d = dept;
		if (d.compareTo("湖南巴士") == 0) {
			this.setIcon(R.drawable.lshnbs);
		} else if (d.compareTo("嘉年华巴士") == 0) {
			this.setIcon(R.drawable.lsjlhbs);
		} else if (d.compareTo("龙骧巴士") == 0) {
			this.setIcon(R.drawable.lslxbs);
		} else if (d.compareTo("三叶公司") == 0) {
			this.setIcon(R.drawable.lssygs);
		} else if (d.compareTo("万众公交") == 0) {
			this.setIcon(R.drawable.lswzgj);
		} else if (d.compareTo("众旺公交") == 0) {
			this.setIcon(R.drawable.lszwgj);
		} else if (d.compareTo("宝骏巴士") == 0) {
			// The last named operator and any unknown operator both fall back to ic_launcher.
			this.setIcon(R.drawable.ic_launcher);
		} else {
			this.setIcon(R.drawable.ic_launcher);
		}
		this.setTitle(dept);

		TextView txt = (TextView) view
				.findViewById(R.id.ls_sitedetail_content);
		
		String time2 = "";
		String time1 = runTime;
		// Two service periods may be joined by "@@": "06:30-21:00@@07:00-20:00" splits into time1
		// "06:30-21:00" and time2 "07:00-20:00". Without the marker, time2 stays empty.
		if(runTime.indexOf("@@")!=-1)
		{
			 time1 = runTime.substring(0, runTime.indexOf("@@"));
			 time2  = runTime.substring(runTime.indexOf("@@")+2, runTime.length());
		}

		// stationList must not be empty, because its first and last entries are read.
		txt.setText("从" + stationList.get(0).getSTATIONNAME() + "\n到"
				+ stationList.get(stationList.size() - 1).getSTATIONNAME()
				+ "\n\n共" + stationList.size() + "\n\n运营时间："+"\n"+time1+"\n"+time2
				+ "\n\n票价：\n" + price + "元\n\n投诉电话:\n" + complaint_call);

		this.setView(view);
	}

}
