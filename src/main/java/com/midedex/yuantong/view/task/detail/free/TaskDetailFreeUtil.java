/*
 * Filters a fetched price list down to its selected cash fee entries or its selected credit fee
 * entries for display.
 */
package com.midedex.yuantong.view.task.detail.free;

import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;
import com.talnorex.entity.CasePriceList;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
 * 工具类...
 *****************************************************************************/

public class TaskDetailFreeUtil {

	public List<CaseCashPriceMode> getSelectedCashs(
			CasePriceList tempCasePriceList) {

		// A new list is always returned, empty when the price list or its cash list is null, so
		// callers can addAll without null checks.
		List<CaseCashPriceMode> cashDatas = new ArrayList<CaseCashPriceMode>();

		if (tempCasePriceList != null
				&& tempCasePriceList.getCaseCashPriceModeList() != null) {

			// Source order is kept; only entries whose checked flag equals 2 are copied.
			for (CaseCashPriceMode caseCashPriceMode : tempCasePriceList
					.getCaseCashPriceModeList()) {

				if (caseCashPriceMode.getCashChecked() == 2) { // 已选择...

					cashDatas.add(caseCashPriceMode);

				}

			}

		}

		return cashDatas;
	}

	public List<CaseCreditPriceMode> getSelectedCreadit(
			CasePriceList tempCasePriceList) {

		// Same filter as getSelectedCashs, applied to the credit entries and their credit checked
		// flag.
		List<CaseCreditPriceMode> ceditDatas = new ArrayList<CaseCreditPriceMode>();

		if (tempCasePriceList != null
				&& tempCasePriceList.getCaseCreditPriceModeList() != null) {

			for (CaseCreditPriceMode caseCreditPriceMode : tempCasePriceList
					.getCaseCreditPriceModeList()) {

				if (caseCreditPriceMode.getCreditChecked() == 2) { // 已选择...

					ceditDatas.add(caseCreditPriceMode);

				}

			}

		}

		return ceditDatas;

	}

}
