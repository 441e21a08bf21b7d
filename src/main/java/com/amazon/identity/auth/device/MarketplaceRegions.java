/*
 * Builds a lookup from string keys to a region code or, through the second constructor, wraps an
 * application context. The no-argument constructor fills a raw HashMap with hard-coded pairs whose
 * values are only "NA", "EU", "FE" or "CN", and stores the map in the single Object-typed field.
 * The Context constructor stores an AppContext in that same field instead. What the field holds
 * therefore depends on which constructor built the instance, and callers must cast it to match.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import java.util.HashMap;

/**
 * An instance never changes which object its one final field refers to. The map it may hold stays
 * mutable through a cast, since nothing wraps it as unmodifiable.
 */
public final class MarketplaceRegions
{
  /**
   * Declared as Object rather than Map, so every read needs a cast: to a Map after the no-argument
   * constructor, to AppContext after the Context constructor. The wrong cast throws
   * ClassCastException at run time, so code using this field must know which constructor ran.
   */
  public final Object regionByMarketplace;

  /**
   * Each new instance allocates its own map and repeats every insertion, so creating instances
   * repeatedly redoes all of this work.
   */
  public MarketplaceRegions()
  {
    // Raw type with no generic parameters: keys and values are stored as Object, and get returns
    // Object that must be cast to String. With the default capacity of 16 and load factor 0.75,
    // the 246 insertions below double the table five times, at the 13th, 25th, 49th, 97th and
    // 193rd entries, ending at 512 buckets.
    HashMap localHashMap = new HashMap();
    // The field is assigned before any entry is added, which works because it refers to the same
    // map object that the following puts fill in place.
    regionByMarketplace = localHashMap;
    // Keys are matched exactly through String equals and hashCode, so lookup is case-sensitive and
    // an unlisted key makes get return null rather than a default region. For example,
    // get("ATVPDKIKX0DER") returns "NA" from an entry below, while the same string in lower case
    // returns null.
    localHashMap.put("A341L3VCFKNMIY", "NA");
    localHashMap.put("A3BXB0YN3XH17H", "NA");
    localHashMap.put("A2CBNWGUE4JGGE", "NA");
    localHashMap.put("A3CNNSEHSK1YFI", "NA");
    localHashMap.put("AW3TRO95LAU9A", "NA");
    localHashMap.put("A1V2SYLTMPP362", "NA");
    localHashMap.put("AH2QTRX2I4GRL", "NA");
    localHashMap.put("A2YBZOQLHY23UT", "NA");
    localHashMap.put("A1GA4GP79ABM4D", "NA");
    localHashMap.put("A2YXG7NG141OP2", "NA");
    localHashMap.put("A2PO04FIBKA0V6", "NA");
    localHashMap.put("AAQGHLA879ZIN", "NA");
    localHashMap.put("A1T0F3SY1TPEAY", "NA");
    localHashMap.put("A3UQ01YTK5W9WM", "NA");
    localHashMap.put("A35A4JO734ER04", "NA");
    localHashMap.put("AGWSWK15IEJJ7", "NA");
    localHashMap.put("A2U0Y3ZQDJX9QN", "NA");
    localHashMap.put("A83PXQN2224PA", "NA");
    localHashMap.put("ATVPDKIKX0DER", "NA");
    localHashMap.put("AZXD3QD5B39HD", "NA");
    localHashMap.put("A2Q3Y263D00KWC", "NA");
    localHashMap.put("A13HAEUNIZD1EO", "NA");
    localHashMap.put("A2ZR9GVMZ763UR", "NA");
    localHashMap.put("A1WXYUR0PLFKGH", "NA");
    localHashMap.put("A24L963U5Y91A", "NA");
    localHashMap.put("AZJVM8UOY8LBE", "NA");
    localHashMap.put("A3P3J5A7D2ZVXI", "NA");
    localHashMap.put("A1AM78C64UM0Y8", "NA");
    localHashMap.put("A3JXLNM5SVZX5N", "NA");
    localHashMap.put("A20AW119OHEKQQ", "NA");
    localHashMap.put("A25HCW0Q8JQD5H", "NA");
    localHashMap.put("A1KAVWRNOS92EQ", "NA");
    localHashMap.put("A15A49QYWX7788", "NA");
    localHashMap.put("A23YMMVOQY6KRT", "NA");
    localHashMap.put("A2EUQ1WTGCTBG2", "NA");
    localHashMap.put("A3QW0Q8L3Z6D3Q", "NA");
    localHashMap.put("A1X3MYVEUOQKVL", "NA");
    localHashMap.put("A308XZUL9728FR", "NA");
    localHashMap.put("AV8AHCQR8ZLTW", "NA");
    localHashMap.put("A2CK88214WU721", "NA");
    localHashMap.put("A2F8X7T8S5TQBA", "NA");
    localHashMap.put("A2624CKF0N40XQ", "NA");
    localHashMap.put("AZ4B0ZS3LGLX", "NA");
    localHashMap.put("A1TR4EXBSRW0XC", "NA");
    localHashMap.put("A1FI6AJ872SLSY", "NA");
    localHashMap.put("AI52DHVWQ97OQ", "NA");
    localHashMap.put("AKYDKPSGVMMUD", "NA");
    localHashMap.put("A22A1MFE71HU3O", "NA");
    localHashMap.put("AH4LQL64AIXN4", "NA");
    localHashMap.put("ADUBQHAJXHTM4", "NA");
    localHashMap.put("A3IN3V5ELTHSS1", "NA");
    localHashMap.put("AXWE8UNNFGTAE", "NA");
    localHashMap.put("A1UI7O2AITRR2Q", "NA");
    localHashMap.put("A3G3TQ0ISIOPG8", "NA");
    localHashMap.put("AF2M0KC94RCEA", "NA");
    localHashMap.put("A1T5QVC5JXV2VN", "NA");
    localHashMap.put("A39WRC2IB8YGEK", "NA");
    localHashMap.put("A3B37DB0EHK9JT", "NA");
    localHashMap.put("A2OZJSJ3C1QC02", "NA");
    localHashMap.put("ALYAUS1TQK75E", "NA");
    localHashMap.put("A1G03W8LWCC2P1", "NA");
    localHashMap.put("A1EVAM02EL8SFB", "NA");
    localHashMap.put("A53AGU8M9PVXX", "NA");
    localHashMap.put("AIKX3CJ305WZG", "NA");
    localHashMap.put("A1WLGYQWP3CZCV", "NA");
    localHashMap.put("A6W85IYQ5WB1C", "NA");
    localHashMap.put("A38SF0DHYPNV9W", "NA");
    localHashMap.put("A241IQ0793UAL2", "NA");
    localHashMap.put("A18D0U965MF4JC", "NA");
    localHashMap.put("A3FX2TOAMS7SFL", "NA");
    localHashMap.put("A25AZXLUQC00VX", "NA");
    localHashMap.put("A1IXFGJ6ITL7J4", "NA");
    localHashMap.put("A27Z9CRF0VJO2A", "NA");
    localHashMap.put("ABFCYI119Q7RV", "NA");
    // Pairs from here take the value "EU". Callers comparing a returned value should use equals:
    // == matches these interned literals but not equal strings built at run time.
    localHashMap.put("A2UWQKHEFGNQY3", "EU");
    localHashMap.put("AZAJMM36N6WQL", "EU");
    localHashMap.put("A1M3WC0SJ3A38T", "EU");
    localHashMap.put("A1805IZSGTT6HS", "EU");
    localHashMap.put("A2V84NPDZD3ZEH", "EU");
    localHashMap.put("A3M3RRFO9XDT2G", "EU");
    localHashMap.put("A2QDW473PLR2MX", "EU");
    localHashMap.put("A3D3V17XUYOD6A", "EU");
    localHashMap.put("A3V31VSKMHV85W", "EU");
    localHashMap.put("A3JLQH51OXY465", "EU");
    localHashMap.put("A3HOBANJMCMD83", "EU");
    localHashMap.put("APJ6JRA9NG5V4", "EU");
    localHashMap.put("A2OUCTWF4Y3YW9", "EU");
    localHashMap.put("A1VE2YSI7O3BHZ", "EU");
    localHashMap.put("AJZF8LZ1EJVJN", "EU");
    localHashMap.put("A1RKKUPIHCS9HS", "EU");
    localHashMap.put("A22BSVGUG4GMWD", "EU");
    localHashMap.put("A29E6C81AP2BJ6", "EU");
    localHashMap.put("A3PUT74M8EERJC", "EU");
    localHashMap.put("A2OME6GEFI2X0J", "EU");
    localHashMap.put("A225AO9WA6YYOF", "EU");
    localHashMap.put("A1G8446IYHA4MR", "EU");
    localHashMap.put("A1F83G8C2ARO7P", "EU");
    localHashMap.put("A1PA6795UKMFR9", "EU");
    localHashMap.put("A13V1IB3VIYZZH", "EU");
    localHashMap.put("A270J7UCACGUXE", "EU");
    localHashMap.put("A3W5DUPLJED05E", "EU");
    localHashMap.put("A2RQ2X2B434ALC", "EU");
    localHashMap.put("A3M22N3OY5KY7Q", "EU");
    localHashMap.put("A3G8SHMNK6Y7PK", "EU");
    localHashMap.put("A2I9A3Q2GNFNGQ", "EU");
    localHashMap.put("ABMF2NRWK6Q4Q", "EU");
    localHashMap.put("AN7V1F1VY261K", "EU");
    localHashMap.put("A2XZLSVIQ0F4JT", "EU");
    localHashMap.put("A21TJRUUN4KGV", "EU");
    localHashMap.put("A18GPKEFX2L58H", "EU");
    localHashMap.put("A38GABX06X24K", "EU");
    localHashMap.put("A1Q4BQJBKX13NC", "EU");
    localHashMap.put("A1800M35GFR6H2", "EU");
    localHashMap.put("A1L6JAWJ6GFJXF", "EU");
    localHashMap.put("A2WQPBGJ59HSXT", "EU");
    localHashMap.put("A367Z95WXV2YM4", "EU");
    localHashMap.put("A1OCY9REWJOCW5", "EU");
    localHashMap.put("A3VLRPBZGN8HJ0", "EU");
    localHashMap.put("AGA8X4PJZHIGD", "EU");
    localHashMap.put("A3N4THDOKL8RGH", "EU");
    localHashMap.put("A2TRK18PRP831L", "EU");
    localHashMap.put("AX8NPT5VQ00QO", "EU");
    localHashMap.put("A2YSPLMLAXDKXB", "EU");
    localHashMap.put("A2TGVUS6U0PD3N", "EU");
    localHashMap.put("A287KJNPUUS7ID", "EU");
    localHashMap.put("A26B8O6PHU3QR", "EU");
    localHashMap.put("AMRPEKZ6O67O3", "EU");
    localHashMap.put("A34RX6LWLXD2KA", "EU");
    localHashMap.put("A53RDEWN57UU5", "EU");
    localHashMap.put("A31S5IEFAOLGXC", "EU");
    localHashMap.put("AM7DNVYQULIQ5", "EU");
    localHashMap.put("A13RGE3C338X1A", "EU");
    localHashMap.put("ASQGT3RFLOQEP", "EU");
    localHashMap.put("A26EF2JYHFQSVZ", "EU");
    localHashMap.put("A32T5LBC5F4ML1", "EU");
    localHashMap.put("A1PM6UBHJK3SLV", "EU");
    localHashMap.put("A2728XDNODOQ8T", "EU");
    localHashMap.put("AUPVX9MSQPGCN", "EU");
    localHashMap.put("A2TG6KGE1SCY95", "EU");
    localHashMap.put("A949ST7L1UTFX", "EU");
    localHashMap.put("A3E7MN3FRLVK93", "EU");
    localHashMap.put("A1Q0MSS5QKQSFZ", "EU");
    localHashMap.put("A11D8IEXGNXAC1", "EU");
    // Pairs from here take the value "FE". If a key were inserted twice, put would keep only the
    // later value, so the order of these lines decides the region of any repeated key.
    localHashMap.put("ADJPYUMTO7LAT", "FE");
    localHashMap.put("A3R5E13ZPLGGUK", "FE");
    localHashMap.put("A1VC38T7YXB528", "FE");
    localHashMap.put("A19206Y765VZ9Z", "FE");
    localHashMap.put("A1MA27DB7MMG0L", "FE");
    localHashMap.put("A1U1OSY46WLA42", "FE");
    localHashMap.put("A31YDYE76E6TCP", "FE");
    localHashMap.put("A2EFPHRCZ60KI3", "FE");
    localHashMap.put("A75P1MG8VMU51", "FE");
    localHashMap.put("A298HDQ29ZA38N", "FE");
    localHashMap.put("A1QAP3MOU4173J", "FE");
    localHashMap.put("A1L0KKV4MMWV4N", "FE");
    localHashMap.put("A1QWP2CSWFSSK8", "FE");
    localHashMap.put("A1RNPCQ4K8U27I", "FE");
    localHashMap.put("A39IBJ37TRP1C6", "FE");
    localHashMap.put("A38NPJYVS5YHNH", "FE");
    localHashMap.put("AD2EMQ3L3PG8S", "FE");
    localHashMap.put("A34XX9OGNJ8Z6T", "FE");
    localHashMap.put("A2MKBGGTHABQEV", "FE");
    localHashMap.put("A2AT07N6OMIWFU", "FE");
    localHashMap.put("AN7EY7DTAW63G", "FE");
    // Pairs from here take the value "CN"; these nine entries are the only ones with that code,
    // the fewest of the four.
    localHashMap.put("AAHKV2X7AFYLW", "CN");
    localHashMap.put("A1N780XG1VTP5D", "CN");
    localHashMap.put("A2UTKXGQLHXMO", "CN");
    localHashMap.put("A3T3TIQ3S63ABA", "CN");
    localHashMap.put("A3PY9OQTG31F3H", "CN");
    localHashMap.put("A9M4KS8WFUJN4", "CN");
    localHashMap.put("A2PXQLS13QFI6A", "CN");
    localHashMap.put("A1D38IXLEJ6VQC", "CN");
    localHashMap.put("A2D32KE73PNS33", "CN");
    // From here the regions are no longer grouped: "EU", "FE" and "NA" entries alternate. A key's
    // region cannot be inferred from its position, and a new pair may be added anywhere in the
    // list.
    localHashMap.put("A39EJH0AK2BYSI", "EU");
    localHashMap.put("A1TERGVA4U2MLK", "EU");
    localHashMap.put("AVFDNTCG43SJ1", "EU");
    localHashMap.put("A1KU16HT7ALXJ0", "EU");
    localHashMap.put("A3A7FBE29Z0H2Y", "EU");
    localHashMap.put("A2905VW864VWWF", "EU");
    localHashMap.put("A3FQJJS6CFOOV1", "EU");
    localHashMap.put("ACDNLAE5F4JT1", "EU");
    localHashMap.put("A2QWGHQV78QQMU", "FE");
    localHashMap.put("AUK5T4I7X4ZCF", "FE");
    localHashMap.put("A210MR9VJP84CZ", "NA");
    localHashMap.put("AWUFL3O4Q4HZJ", "NA");
    localHashMap.put("ART4WZ8MWBX2Y", "NA");
    localHashMap.put("A3U49GLEJ1PS4Y", "NA");
    localHashMap.put("A15PK738MTQHSO", "EU");
    localHashMap.put("A9QSUUOYRWVOG", "EU");
    localHashMap.put("A2MFUE2XK8ZSSY", "EU");
    localHashMap.put("A1D7Z662KHSYZY", "EU");
    localHashMap.put("A3K6Y4MI8GDYMT", "EU");
    localHashMap.put("A1MJEQWJOUEPEQ", "EU");
    localHashMap.put("A33AVAJ2PDY3EV", "EU");
    localHashMap.put("A3CQBQD3RGPJR8", "EU");
    localHashMap.put("A2VIGQ35RCS4UG", "EU");
    localHashMap.put("A34GYYCZVDBSIK", "EU");
    localHashMap.put("A17E79C6D8DWNP", "EU");
    localHashMap.put("A1MQPSGJ6U9Q54", "EU");
    localHashMap.put("ARBP9OOSHTCHU", "EU");
    localHashMap.put("AUJPM9XGFJRC7", "EU");
    localHashMap.put("A2N7FU2W2BU2ZC", "EU");
    localHashMap.put("A2CQZ5RBY40XE", "NA");
    localHashMap.put("AJO3FBRUE6J4S", "EU");
    localHashMap.put("AIWYGD29LFNKX", "EU");
    localHashMap.put("AFH6YYIFCLW9Q", "EU");
    localHashMap.put("A2JOQTGNQAFDDD", "NA");
    localHashMap.put("A260JPYZJUXIHF", "NA");
    localHashMap.put("A19VAU5U5O7RUS", "FE");
    localHashMap.put("A1DQ6JV7I20JSG", "FE");
    localHashMap.put("AKBI94W7B4CEC", "NA");
    localHashMap.put("A3LME0HFB219AR", "NA");
    localHashMap.put("A2NODRKZP88ZB9", "EU");
    localHashMap.put("AT614YYYNOC1S", "EU");
    localHashMap.put("A1C3SOZRARQ6R3", "EU");
    localHashMap.put("AKY4K4WKH21YQ", "EU");
    localHashMap.put("A1PQBFHBHS6YH1", "NA");
    localHashMap.put("A2J59E6NVJJFVQ", "NA");
    localHashMap.put("ALMIKO4SZCSAR", "EU");
    localHashMap.put("ARV4E8CS3V0UR", "EU");
    localHashMap.put("A1LB6U1LDV9TGM", "EU");
    localHashMap.put("A2Y0YWXQ3QNS1K", "EU");
    localHashMap.put("A2817T8MKXE20N", "NA");
    localHashMap.put("AQIG1CWF2P8ZF", "NA");
    localHashMap.put("A2JSPU8P5DR7KI", "EU");
    localHashMap.put("A2FS5IEDMBNWCE", "EU");
    localHashMap.put("A1ZXRLSQW2V54D", "NA");
    localHashMap.put("A1NOHO22DE3OHQ", "NA");
    localHashMap.put("A2WDZJZ5TCRMLH", "NA");
    localHashMap.put("A2IDBVIE7EAGN4", "NA");
    localHashMap.put("AMEN7PMS3EDWL", "EU");
    localHashMap.put("A1YFOMBPFBRY22", "EU");
    localHashMap.put("AE08WJ6YKNBMC", "EU");
    localHashMap.put("A3TFQ1G9L8TQ5L", "EU");
    localHashMap.put("A3OCL2LJ6GDH9T", "EU");
    localHashMap.put("A3PJZM0QIA8QDU", "EU");
    localHashMap.put("A31V010TU2WYEE", "NA");
    localHashMap.put("A10J1VAYUDTYRN", "NA");
    localHashMap.put("A28R8C7NBKEWEA", "EU");
    localHashMap.put("AQGJ466SKA0F0", "EU");
    localHashMap.put("A2C3YW2ZWP46WB", "FE");
    localHashMap.put("A1R88CJ2V91TQ4", "FE");
    localHashMap.put("A3BUE4CVFSERTV", "FE");
    localHashMap.put("A3AXUV5MEX8R86", "FE");
    localHashMap.put("A14XU83ZXSWLYH", "NA");
    // This is the last of the 246 insertions. The map is complete once the constructor returns,
    // and nothing in this class changes it afterwards.
    localHashMap.put("A1RCJLYSZNS1H8", "NA");
  }

  /**
   * Wraps the application context instead of building the table. The field then holds an
   * AppContext and no region map exists, so reading the field as a Map after this constructor
   * fails with ClassCastException.
   */
  public MarketplaceRegions(Context paramContext)
  {
    // The stored value is derived from getApplicationContext, not from the Context passed in. The
    // next statement looks up the "dcp_data_storage_factory" service, casts it to StorageProvider
    // and calls getStorage without keeping the return value. It throws ClassCastException if the
    // service is of another type, and NullPointerException if the lookup returns null.
    regionByMarketplace = AppContext.fromContext(paramContext.getApplicationContext());
    ((StorageProvider)((AppContext)regionByMarketplace).getSystemService("dcp_data_storage_factory")).getStorage();
  }
}
