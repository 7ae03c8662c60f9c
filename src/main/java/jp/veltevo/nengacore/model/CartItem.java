package jp.veltevo.nengacore.model;

import java.io.Serializable;

/**
 * カートアイテム
 *
 */
public class CartItem implements Serializable {
	/*
	 * 定数
	 */
	private static final long serialVersionUID = 2L;

	/*
	 * フィールド
	 */
	/** カートID */
	private String cartId;
	/** サブID */
	private long cartSubId;
	/** 配送タイプID */
	private String orderTypeId;
	/** 差し出し人を印刷するか否か */
	private boolean printSender;
	/** 宛名を印刷するか否か */
	private boolean printAddressee;

	/*
	 * メソッド
	 */
	/**
	 * カートIDを取得する。
	 * @return カートID
	 */
	public String getCartId() {
		return cartId;
	}

	/**
	 * サブIDを取得する。
	 * @return サブID
	 */
	public long getCartSubId() {
		return cartSubId;
	}

	/**
	 * 配送タイプIDを取得する。
	 * @return OrderTypeId
	 */
	public String getOrderTypeId() {
		return orderTypeId;
	}

	/**
	 * 宛名を印刷するか否かを取得する。
	 * @return trueの場合、宛名を印刷する
	 */
	public boolean isPrintAddressee() {
		return printAddressee;
	}

	/**
	 * 差し出し人を印刷するか否かを取得する。
	 * @return trueの場合、差し出し人を印刷する
	 */
	public boolean isPrintSender() {
		return printSender;
	}

	/**
	 * カートIDを設定する。
	 * @param cartId カートID
	 */
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	/**
	 * サブIDを設定する。
	 * @param cartSubId サブID
	 */
	public void setCartSubId(long cartSubId) {
		this.cartSubId = cartSubId;
	}

	/**
	 * 配送タイプIDを設定する。
	 * @param orderTypeId 配送タイプID
	 */
	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
		// Resets both print flags, so any earlier setPrintAddressee or setPrintSender call is
		// overwritten. Set the order type first. Only "delivery_noaddress" turns both flags off;
		// every other value, including null, turns both on.
		if ("delivery_noaddress".equals(orderTypeId)) {
			this.printAddressee = false;
			this.printSender = false;
		}
		else {
			this.printAddressee = true;
			this.printSender = true;
		}
	}

	/**
	 * 宛名を印刷するか否かを設定する。
	 * 配送タイプIDが 'delivery_address' でない場合、falseは指定できない。
	 *
	 * @param printAddressee trueの場合、宛名を印刷する
	 */
	public void setPrintAddressee(boolean printAddressee) {
		// Only "delivery_address" accepts false here. True is accepted for every order type.
		if (! "delivery_address".equals(orderTypeId)) {
			/*
			 * "delivery_address" 以外の場合は false を指定できない
			 */
			if (!printAddressee) {
				throw new IllegalStateException("CartItem.orderTypeId is not DELIVERY_ADDRESS");
			}
		}

		this.printAddressee = printAddressee;
	}

	/**
	 * 差し出し人を印刷するか否かを設定する。
	 * 配送タイプIDが "delivery_noaddress" の場合、設定できない。
	 *
	 * @param printSender trueの場合、差し出し人を印刷する
	 */
	public void setPrintSender(boolean printSender) {
		// For "delivery_noaddress" both true and false are rejected, because that type has already
		// forced the flag to false.
		if ("delivery_noaddress".equals(orderTypeId)) {
			/*
			 * このタイプの場合は値に関わらず設定できない
			 */
			throw new IllegalStateException("CartItem.orderTypeId is DELIVERY_NOADDRESS");
		}

		this.printSender = printSender;
	}
}
