/*
 * Builds the same line-detail AlertDialog in its constructor, but takes its stations as maps, as
 * returned by a service. It looks the line number up in LsBasicData.base_runLine for the operator,
 * service hours, fare and complaint number. It picks an icon by operator name and writes the first
 * and last station names, the station count and those details into the content TextView.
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

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LsDetailFromServiceDialog extends AlertDialog {

	public LsDetailFromServiceDialog(Context context, List<Map<String, Object>> stations,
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

		// When several entries match, the last one wins; with no match every field stays empty,
		// which gives an empty title and the default icon.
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
		// A "@@" marker separates two service periods: "06:30-21:00@@07:00-20:00" yields time1
		// "06:30-21:00" and time2 "07:00-20:00"; otherwise time2 is empty.
		if(runTime.indexOf("@@")!=-1)
		{
			 time1 = runTime.substring(0, runTime.indexOf("@@"));
			 time2  = runTime.substring(runTime.indexOf("@@")+2, runTime.length());
		}

		// The list must not be empty, and the first and last maps must hold a STATIONNAME value,
		// because toString is called on it.
		txt.setText("从" + stations.get(0).get("STATIONNAME").toString() + "\n到"
				+ stations.get(stations.size() - 1).get("STATIONNAME").toString()
				+ "\n\n共" + stations.size() + "\n\n运营时间："+"\n"+time1+"\n"+time2
				+ "\n\n票价：\n" + price + "元\n\n投诉电话:\n" + complaint_call);

		this.setView(view);
	}

}
