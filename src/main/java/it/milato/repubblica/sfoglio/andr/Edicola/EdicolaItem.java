/*
 * Holds one parsed newsstand entry as a tree of plain Serializable objects: the entry's own
 * strings, a Vector of Edition (each with a Vector of Issue), and an optional HtmlSciopero block.
 * EdicolaParser builds the tree bottom-up. It builds issues first, then editions, then the entry,
 * passing each finished Vector into the next constructor. Every field is a String, a Vector or one
 * of these Serializable classes, so the whole tree can travel through Java serialization;
 * ScegliEdizione reads a List of Edition back that way from an Intent extra. Nothing is validated
 * or copied: every setter just stores the reference it receives.
 */
package it.milato.repubblica.sfoglio.andr.Edicola;

import java.io.Serializable;
import java.util.Vector;

/**
 * Top level of the tree: one newsstand entry. The constructor routes each argument through the
 * matching setter, so any logic later added to a setter also applies at construction time.
 */
public class EdicolaItem implements Serializable {

    private String newsstand_id;
    private String name;
    private String type_id;
    private String type_name;
    private String icon;
    /**
     * Editions in the order the feed lists them; the parser always passes a Vector here, an empty
     * one when the feed's editions array is empty.
     */
    private Vector<Edition> editions;
    /**
     * Null unless the feed entry carried an html object, so readers must check before calling its
     * getters.
     */
    private HtmlSciopero html;

    public EdicolaItem(String newsstand_id, String name, String type_id, String type_name, String icon, Vector<Edition> editions, HtmlSciopero html) {
        this.setNewsstand_id(newsstand_id);
        this.setName(name);
        this.setType_id(type_id);
        this.setType_name(type_name);
        this.setIcon(icon);
        this.setEditions(editions);
        this.setHtml(html);
    }

    /*-------------------------------------------------------------------------------/
	 *																 Getters & Setters
	 *																				 /
     */

    public HtmlSciopero getHtml() {
        return html;
    }

    public void setHtml(HtmlSciopero html) {
        this.html = html;
    }

    public String getNewsstand_id() {
        return newsstand_id;
    }

    public void setNewsstand_id(String newsstand_id) {
        this.newsstand_id = newsstand_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Vector<Edition> getEditions() {
        return editions;
    }

    /**
     * Stores the caller's Vector itself, so later changes made through the caller's reference are
     * visible here too.
     */
    public void setEditions(Vector<Edition> editions) {
        this.editions = editions;
    }

    /*-------------------------------------------------------------------------------/
	 * 																		CLASSI INTERNE
	 *																				 /
     */

    public static class HtmlSciopero implements Serializable {

        /**
         * The URL and the two bounds come from the feed's url, from_dttm and to_dttm keys, kept as
         * raw strings; nothing here parses or compares the dates.
         */
        private String url;
        private String data_inizio;
        private String data_fine;

        public HtmlSciopero(String url, String data_inizio, String data_fine) {
            this.setUrl(url);
            this.setData_inizio(data_inizio);
            this.setData_fine(data_fine);
        }


        public String getUrl() {
            return url;
        }


        public void setUrl(String url) {
            this.url = url;
        }


        public String getData_inizio() {
            return data_inizio;
        }


        public void setData_inizio(String data_inizio) {
            this.data_inizio = data_inizio;
        }


        public String getData_fine() {
            return data_fine;
        }


        public void setData_fine(String data_fine) {
            this.data_fine = data_fine;
        }

    }

    /**
     * Middle level: one edition and its issues, with each identifier string stored beside its
     * description string exactly as read from the feed.
     */
    public static class Edition implements Serializable {

        private String newspaper;
        private String newspaper_description;
        private String edition;
        private String edition_description;
        /**
         * Issues in feed order; an edition with no issues gets an empty Vector from the parser,
         * not null.
         */
        private Vector<Issue> issues;

        public Edition(String newspaper, String newspaper_desc, String edition, String edition_desc, Vector<Issue> issues) {
            this.setNewspaper(newspaper);
            this.setNewspaper_description(newspaper_desc);
            this.setEdition(edition);
            this.setEdition_description(edition_desc);
            this.setIssues(issues);
        }

        //GETTER E SETTER
        public String getNewspaper() {
            return newspaper;
        }

        public void setNewspaper(String newspaper) {
            this.newspaper = newspaper;
        }

        public String getNewspaper_description() {
            return newspaper_description;
        }

        public void setNewspaper_description(String newspaper_description) {
            this.newspaper_description = newspaper_description;
        }

        public String getEdition() {
            return edition;
        }

        public void setEdition(String edition) {
            this.edition = edition;
        }

        public String getEdition_description() {
            return edition_description;
        }

        public void setEdition_description(String edition_description) {
            this.edition_description = edition_description;
        }

        public Vector<Issue> getIssues() {
            return issues;
        }

        /**
         * Like setEditions, keeps the given Vector by reference.
         */
        public void setIssues(Vector<Issue> issues) {
            this.issues = issues;
        }


        /**
         * Leaf level: one issue. The four cover fields hold complete URLs because the parser
         * prepends its base path before constructing.
         */
        public static class Issue implements Serializable {

            private String issue;
            private String issue_description;
            private String version;
            private String cover_low;
            private String cover_low_2x;
            private String cover_high;
            private String cover_high_2x;
            private String cover_width;
            /**
             * Width and height stay strings here, so callers must parse them to use them as
             * numbers.
             */
            private String cover_height;
            /**
             * Raw timestamp text from the feed's dttm key; no format is enforced.
             */
            private String dttm;
            /**
             * Text form of the feed's position value whatever its JSON type, e.g. a numeric 2 in
             * the feed arrives here as "2".
             */
            private String position;

            public Issue(String issue, String issue_description, String version, String cover_low, String cover_low_2x, String cover_high, String cover_high_2x, String cover_width, String cover_height, String dttm, String position) {
                this.setIssue(issue);
                this.setIssue_description(issue_description);
                this.setVersion(version);
                this.setCover_low(cover_low);
                this.setCover_low_2x(cover_low_2x);
                this.setCover_high(cover_high);
                this.setCover_high_2x(cover_high_2x);
                this.setCover_width(cover_width);
                this.setCover_height(cover_height);
                this.setDttm(dttm);
                this.setPosition(position);
            }

            //GETTER E SETTER
            public String getIssue() {
                return issue;
            }

            public void setIssue(String issue) {
                this.issue = issue;
            }

            public String getIssue_description() {
                return issue_description;
            }

            public void setIssue_description(String issue_description) {
                this.issue_description = issue_description;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getCover_low() {
                return cover_low;
            }

            public void setCover_low(String cover_low) {
                this.cover_low = cover_low;
            }

            public String getCover_low_2x() {
                return cover_low_2x;
            }

            public void setCover_low_2x(String cover_low_2x) {
                this.cover_low_2x = cover_low_2x;
            }

            public String getCover_high() {
                return cover_high;
            }

            public void setCover_high(String cover_high) {
                this.cover_high = cover_high;
            }

            public String getCover_high_2x() {
                return cover_high_2x;
            }

            public void setCover_high_2x(String cover_high_2x) {
                this.cover_high_2x = cover_high_2x;
            }

            public String getCover_width() {
                return cover_width;
            }

            public void setCover_width(String cover_width) {
                this.cover_width = cover_width;
            }

            public String getCover_height() {
                return cover_height;
            }

            public void setCover_height(String cover_height) {
                this.cover_height = cover_height;
            }

            public String getDttm() {
                return dttm;
            }

            public void setDttm(String dttm) {
                this.dttm = dttm;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }
        }

    }

}
