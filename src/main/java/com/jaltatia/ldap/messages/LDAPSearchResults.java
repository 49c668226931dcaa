package com.jaltatia.ldap.messages;

import java.io.IOException;

public class LDAPSearchResults extends SearchResult {

    SearchResult srt = null;
    LDAPEntry[] entry = null;
    int count = 0;
    int index = 0;

    public LDAPSearchResults(SearchResult re) throws IOException {

        srt = re;
        count = re.getNemofEntry();
        entry = new LDAPEntry[count];
        SearchResponse[] sresponses = re.getEntry();
        for (int i = 0; i < count; i++) {
            entry[i] = new LDAPEntry(sresponses[i]);
        }

        index = 0;
    }

    // Return the number of entries
    public int getCount() {

        return count;
    }

    // If another object exists, return true
    public boolean hasMoreElements() {
        if (index < count) {
            return true;
        }
        ;

        return false;
    }

    // Get next object and increment iterator
    public LDAPEntry next() {
        index++;
        return entry[index - 1];
    }

    //Returns the corresponding SearchResult
    public SearchResult getSearchResult() {

        return srt;
    }

}
