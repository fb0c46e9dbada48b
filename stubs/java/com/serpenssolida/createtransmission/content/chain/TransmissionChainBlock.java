// Stand-in for Create Transmission's TransmissionChainBlock: the placeable transmission chain.
package com.serpenssolida.createtransmission.content.chain;

public class TransmissionChainBlock extends AbstractTransmissionChainBlock {
    public TransmissionChainBlock(Properties properties) {
        super(properties);
    }
}
