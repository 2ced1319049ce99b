/*
 * Maps apps and support topics to article catalog names, each made of a ZenUI or CSC prefix
 * followed by the constant's name or label. ZenUI lookups run both ways, from an app package name
 * or from a full catalog name back to the constant, and return Unknown when nothing matches.
 * getPackageNameZenUIMap flattens every constant's package names into one map. isZenUICatalog and
 * isCSCCatalog classify a catalog string by its prefix.
 */
package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppCatalog {

    private AppCatalog(){}


    public static boolean isZenUICatalog(String appCatalog){
        String prefix = QueryParameters.ARTICLE_CATALOG_ZENUI_PREFIX.toLowerCase(Locale.US);
        // Null or empty input is compared as an empty string. Both sides are lowercased with
        // Locale.US, so case is ignored without locale-specific letter rules.
        String catalogValue = TextUtils.isEmpty(appCatalog) ? "" : appCatalog.toLowerCase(Locale.US);
        return catalogValue.startsWith(prefix);
    }

    public static boolean isCSCCatalog(String appCatalog){
        String prefix = QueryParameters.ARTICLE_CATALOG_CSC_PREFIX.toLowerCase(Locale.US);
        String catalogValue = TextUtils.isEmpty(appCatalog) ? "" : appCatalog.toLowerCase(Locale.US);
        return catalogValue.startsWith(prefix);
    }

    public static String getAppCatalogName(ZenUI ZenUIApp){
        return ZenUIApp.getCatalogName();
    }

    public static String getAppCatalogName(CSC cscTopic){
        return cscTopic.getCatalogName();
    }

    public static ZenUI getZenUIByPackageName(String packageName) {

        // An empty name returns Unknown before the scan, which also stops it from matching the
        // single empty entry that Top10 and Unknown carry.
        if(!TextUtils.isEmpty(packageName)){
            // Constants are checked in declaration order, and the first one listing the package
            // wins.
            for(ZenUI zenUI: ZenUI.values()){
                List<String> packageNames = Arrays.asList(zenUI.getPackageNames());

                if(!CommonUtils.isCollectionEmpty(packageNames) && packageNames.contains(packageName)){
                    return zenUI;
                }
            }
        }

        return ZenUI.Unknown;
    }

    public static ZenUI getZenUIByCatalogName(String catalog) {
        if(!TextUtils.isEmpty(catalog)){
            for(ZenUI zenUI: ZenUI.values()){
                // The argument must include the ZenUI prefix, because it is compared with the
                // prefix plus name(); case is ignored.
                if(zenUI.getCatalogName().equalsIgnoreCase(catalog)){
                    return zenUI;
                }
            }
        }

        return ZenUI.Unknown;
    }

    public static Map<String, ZenUI> getPackageNameZenUIMap() {
        Map<String, ZenUI> map = new HashMap<>();
        for(ZenUI zenUI: ZenUI.values()){
            List<String> packageNames = Arrays.asList(zenUI.getPackageNames());
            if(!CommonUtils.isCollectionEmpty(packageNames)){
                for(String packageName: packageNames){
                    // A package listed under two constants keeps the later one. Top10 and Unknown
                    // both add an empty-string key, so "" ends up mapped to Unknown, which is
                    // declared last.
                    map.put(packageName, zenUI);
                }
            }
        }
        return map;
    }

    /**
     * Support topic catalogs. Each label gets the CSC prefix, so Pad_Camera yields the prefix
     * followed by "Pad-Camera".
     */
    public enum CSC {
        // sub catalog
        Pairing_USB("Pairing&USB"), Camera("Camera"), ContactASUS("ContactASUS"), Call("Call"), LTE_GPS("3G/LTE/WIFI/GPS"), Sound("Sound"), Display_Touch(
                "Display&Touch"), SIMCard("SIMCard"), Case_Button("Case&Button"), Battery(
                "Battery"), System("System"), Software("Software"),

        // for pad
        Pad_Pairing_USB("Pad-Pairing&USB"), Pad_Camera("Pad-Camera"), Pad_ContactASUS("Pad-ContactASUS"), Pad_LTE_GPS(
                "Pad-3G/LTE/WIFI/GPS"), Pad_Sound("Pad-Sound"), Pad_Display_Touch("Pad-Display&Touch"), Pad_SIMCard(
                "Pad-SIMCard"), Pad_Case_Button("Pad-Case&Button"), Pad_Battery(
                "Pad-Battery"), Pad_System("Pad-System"), Pad_Software("Pad-Software"), Pad_Keyboard(
                "Pad-KeyboardDockingStation"),


        Top10("Top10"),

        // test catalog
        Test("Test");

        private String catalogName;

        CSC(String catalogName) {
            this.catalogName = catalogName;
        }

        /**
         * Private, but still callable from AppCatalog because the enum is nested inside it.
         */
        private String getCatalogName(){
            return QueryParameters.ARTICLE_CATALOG_CSC_PREFIX + catalogName;
        }
    }

    /**
     * Apps grouped by package names. Some constants hold a plain keyword such as "zenfit" instead
     * of a package name, and those keywords go into the lookups like any other entry.
     */
    public enum ZenUI {

        AppBackup("com.teltario.backuprestore"),
        AudioWizard("com.teltario.maxxaudio.audiowizard"),
        AutoStartManager("com.teltario.mobilemanager"),
        Browser("com.teltario.browser"),
        Calculator("com.teltario.calculator"),
        Calendar("com.teltario.calendar"),
        Camera("com.teltario.camera"),
        Clock("com.teltario.deskclock"),
        Contacts("com.teltario.contacts"),
        /**
         * Several package names can belong to one constant, and either name finds CoverView.
         */
        CoverView("com.teltario.flipcover2", "com.teltario.flipcover3"),
        DoItLater("com.teltario.task"),
        EasyMode("com.teltario.easylauncher"),
        Email("com.teltario.email"),
        FileManager("com.teltario.filemanager"),
        FlashLight("com.teltario.flashlight"),
        Gallery("com.teltario.gallery"),
        IME("com.teltario.ime"),
        KidsMode("com.teltario.kidslauncher"),
        Launcher("com.teltario.launcher"),
        Message("com.teltario.message"),
        MiniMovie("com.teltario.microfilm"),
        Music("com.teltario.music"),
        MyWater("com.teltario.livewallpaper.asusmywater"),
        PartyLink("com.teltario.wifip2p.networkgrouping"),
        PCLink("com.teltario.linkrim"),
        Phone("com.teltario.asusincallui"),
        PhotoCollage("com.teltario.collage"),
        PowerSaver("com.teltario.powersaver"),
        QuickMemo("com.teltario.quickmemo"),
        ShareLink("com.teltario.sharerim"),
        SnapView("asus.software.snapview"),
        SoundRecorder("com.teltario.soundrecorder"),
        Splendid("com.teltario.splendid"),
        SuperNote("com.teltario.supernote"),
        Theme("com.teltario.themeapp"),
        Weather("com.teltario.weathertime"),
        Wellness("com.teltario.wellness"),
        ZenFit("zenfit"), //No package name
        WhatsNext("com.teltario.sitd.whatsnext"),
        ZenCircle("com.teltario.zencircle"),
        ZenMotion("zenmotion"), //No package name
        Others("others"), //No package name
        // for ZC
        AsusSupport("com.teltario.userfeedback"),
        News("news"),
        // for ASUS Watch
        ZenWatchManager("com.teltario.watchmanager"),
        ZenWatchMusic("com.teltario.wearablemusic"),
        ZenWatchRemoteCamera("com.teltario.rcamera2"),

        // for Zstylus
        Zstylus("zstylus", "asus.hardware.pen"),

        // for game center
        GameCenter("tw.com.allsdk.asus.gamecenter"),
        GameGenie("com.teltario.gamewidget"),
        // special for top10
        Top10,

        // test catalog
        Test("test"),

        Unknown;

        private String[] packageNames;

        /**
         * The no-argument form stores one empty string, so getPackageNames never returns null or
         * an empty array.
         */
        ZenUI() {
            this("");
        }

        ZenUI(String... packageNames) {
            this.packageNames = packageNames;
        }

        public String[] getPackageNames() {
            return packageNames;
        }

        private String getCatalogName(){
            // Built from name(), so renaming a constant changes the catalog string it produces.
            return QueryParameters.ARTICLE_CATALOG_ZENUI_PREFIX + name();
        }
    }
}
