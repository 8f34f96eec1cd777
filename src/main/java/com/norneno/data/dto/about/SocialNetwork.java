package com.norneno.data.dto.about;

/**
 * A link to the chain's page on a social network; type is the network's name in lower case
 * ("instagram", "facebook", "vk" …).
 */
public class SocialNetwork {

    /**
     * Both values are set once by the constructor. type is kept as given and is not checked
     * against any list of networks.
     */
    private final String type;
    private final String url;

    public SocialNetwork(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
