// Sets header OrderCount to the number of '<Order>' occurrences in the body read as a String, and
// returns the same message.
def processData(message) {
    message.setHeader('OrderCount', message.getBody(String).count('<Order>'))
    return message
}
