/*
 * Builds a page address from the video id after "?v=" and returns the text between the first
 * <title> and the next </title>. It returns "video" when the fetch throws or either tag is
 * missing.
 */
package speed.downloader.browser;

public class Get_Title_Youtube {
    public static void main(String args[])
    {
        get_Title("https://www.videoder.net/video?v=YE5b4Bhu2ws");
    }
    public static String get_Title(String url)
    {
        String newurl="https://www.videoder.net/video?v=";
        String id =getonlyid_fromURL(url);

        newurl=newurl+id;

        String str="";
        try{
            str=YouTube.sendGET(newurl);
        }catch(Exception e)
        {return "video";}

        String str_title="",  divstart="<title>", divend="</title>";
        int startindex=0, stopindex=0;

        startindex= str.indexOf(divstart);
        // The search starts at the opening tag, so a </title> that comes before it is ignored.
        stopindex= str.indexOf(divend, startindex);
        if(startindex<0 || stopindex<0)
        {return "video";}

        str_title=str.substring(startindex+divstart.length(), stopindex);

        return str_title;

    }
    /**
     * If "?v=" is absent, indexOf gives -1, so the substring starts at 2 and the URL comes back
     * minus its first two characters.
     */
    public static String getonlyid_fromURL(String url)
    {
        String str="?v=";
        int index=0;

        index= url.indexOf(str);

        return url.substring(index+str.length());
    }
}
