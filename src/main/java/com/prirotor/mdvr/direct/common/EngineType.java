/*
 * Lists vehicle engine brands with the codes 0x00 to 0x38, with no gaps, each readable through
 * getCode. parseCode maps a raw code to the matching engine string resource without going through
 * the enum constants, and returns -1 for any code outside that range.
 */
package com.prirotor.mdvr.direct.common;

import com.ralvebex.mdvr.direct.R;

public enum EngineType {

	/**
	 * The first code, 0x00.
	 */
	standard_OBD(0x00),
	VOLKSWAGEN(0x01),
	GM(0x02),
	Ford(0x03),
	Toyota(0x04),
	Honda(0x05),
	Nissan(0x06),
	Subaru(0x07),
	kIa(0x08),
	Hyundai_Motor(0x09),
	Peugeot_car(0x0A),
	Citroen(0x0B),
	VOLVO(0x0C),
	Renault(0x0D),
	Mitsubishi(0x0E),
	Land_Rover(0x0F),
	BMW(0x10),
	BENZ(0x11),
	Pentium(0x12),
	The_Chinese_people(0x13),
	Popular(0x14),
	Fengshen(0x15),
	Jaguar(0x16),
	Yangtze_and_Huai_rivers(0x17),
	Lufeng(0x18),
	Big_hair(0x19),
	Chery(0x1A),
	LUXGEN(0x1B),
	ZTE(0x1C),
	Zotye(0x1D),
	Fiat(0x1E),
	Mg(0x1F),
	Hover(0x20),
	Changan(0x21),
	Suzuki(0x22),
	Isuzu(0x23),
	BYD(0x24),
	GEELY(0x25),
	EMGRAND(0x26),
	SMART(0x27),
    Brilliance(0x28),
	Trumpchi(0x29),
	Daewoo(0x2A),
	Ssangyong(0x2B),
	Huatai(0x2C),
	Great_Wall(0x2D),
	Roewe(0x2E),
	Kowloon(0x2F),
	Opel(0x30),
	Saab(0x31),
	Mazda(0x32),
	Ha_ma(0x33),
	rover(0x34),//路虎
	LEXUS(0x35),//雷克萨斯
	Beijing_automobile(0x36),
	BAOJUN(0x37),
	SAIC_chase(0x38);


	/**
	 * The brand code, set by the constructor and read back by getCode.
	 */
	private int value;
	private EngineType(int value) {
		this.value = value;
	}
	public int getCode(){
		return value;
	}

	/**
	 * Switches on the raw int, so it works on codes received from outside without looking up a
	 * constant first. For example, 0x2A returns R.string.engine_2A, while 0x39 or any negative
	 * code falls to default and returns -1.
	 */
	public static int parseCode(int code){
		// -1 is the result when no case matches. It is not a resource id, so callers should test
		// for it before resolving a string.
		int resId = -1;
		// Each case label, written in uppercase hex, matches the suffix of its resource name, so
		// adding a brand means adding a constant, a case and an engine_XX string together.
		switch (code) {
			case 0x00:
				resId = R.string.engine_00;
				break;
			case 0x01:
				resId = R.string.engine_01;
				break;
			case 0x02:
				resId = R.string.engine_02;
				break;
			case 0x03:
				resId = R.string.engine_03;
				break;
			case 0x04:
				resId = R.string.engine_04;
				break;
			case 0x05:
				resId = R.string.engine_05;
				break;
			case 0x06:
				resId = R.string.engine_06;
				break;
			case 0x07:
				resId = R.string.engine_07;
				break;
			case 0x08:
				resId = R.string.engine_08;
				break;
			case 0x09:
				resId = R.string.engine_09;
				break;
			case 0x0A:
				resId = R.string.engine_0A;
				break;
			case 0x0B:
				resId = R.string.engine_0B;
				break;
			case 0x0C:
				resId = R.string.engine_0C;
				break;
			case 0x0D:
				resId = R.string.engine_0D;
				break;
			case 0x0E:
				resId = R.string.engine_0E;
				break;
			case 0x0F:
				resId = R.string.engine_0F;
				break;
			case 0x10:
				resId = R.string.engine_10;
				break;
			case 0x11:
				resId = R.string.engine_11;
				break;
			case 0x12:
				resId = R.string.engine_12;
				break;
			case 0x13:
				resId = R.string.engine_13;
				break;
			case 0x14:
				resId = R.string.engine_14;
				break;
			case 0x15:
				resId = R.string.engine_15;
				break;
			case 0x16:
				resId = R.string.engine_16;
				break;
			case 0x17:
				resId = R.string.engine_17;
				break;
			case 0x18:
				resId = R.string.engine_18;
				break;
			case 0x19:
				resId = R.string.engine_19;
				break;
			case 0x1A:
				resId = R.string.engine_1A;
				break;
			case 0x1B:
				resId = R.string.engine_1B;
				break;
			case 0x1C:
				resId = R.string.engine_1C;
				break;
			case 0x1D:
				resId = R.string.engine_1D;
				break;
			case 0x1E:
				resId = R.string.engine_1E;
				break;
			case 0x1F:
				resId = R.string.engine_1F;
				break;
			case 0x20:
				resId = R.string.engine_20;
				break;
			case 0x21:
				resId = R.string.engine_21;
				break;
			case 0x22:
				resId = R.string.engine_22;
				break;
			case 0x23:
				resId = R.string.engine_23;
				break;
			case 0x24:
				resId = R.string.engine_24;
				break;
			case 0x25:
				resId = R.string.engine_25;
				break;
			case 0x26:
				resId = R.string.engine_26;
				break;
            // The cases continue in the same pattern through 0x38. Only the indentation differs,
            // not the logic.
            case 0x27:
    			resId = R.string.engine_27;
    			break;
            case 0x28:
    			resId = R.string.engine_28;
    			break;
    			case 0x29:
        			resId = R.string.engine_29;
        			break;
    			case 0x2A:
            			resId = R.string.engine_2A;
            			break;
    			case 0x2B:
            			resId = R.string.engine_2B;
            			break;
    			case 0x2C:
            			resId = R.string.engine_2C;
            			break;
    			case 0x2D:
            			resId = R.string.engine_2D;
            			break;
    			case 0x2E:
            			resId = R.string.engine_2E;
            			break;
    			case 0x2F:
            			resId = R.string.engine_2F;
            			break;
    			case 0x30:
            			resId = R.string.engine_30;
            			break;
    			case 0x31:
            			resId = R.string.engine_31;
            			break;
    			case 0x32:
            			resId = R.string.engine_32;
            			break;
    			case 0x33:
            			resId = R.string.engine_33;
            			break;
    			case 0x34:
            			resId = R.string.engine_34;
            			break;
    			case 0x35:
            			resId = R.string.engine_35;
            			break;
    			case 0x36:
            			resId = R.string.engine_36;
            			break;
    			case 0x37:
            			resId = R.string.engine_37;
            			break;
    			// The last case, matching SAIC_chase, the highest code in the enum.
    			case 0x38:
            			resId = R.string.engine_38;
            			break;
		// Unmatched codes leave resId at -1.
		default:
			break;
		}
		// Returns the string resource id for the code, or -1 if the code had no match.
		return resId;
	}
}
